/*
 * Keeps the running service as a static instance so static helpers can subscribe or unsubscribe
 * push topics from anywhere. updatePush chooses between the two helpers on a background thread,
 * based on the PushSettings push flag. The instance is set only in onHandleIntent, so updatePush
 * does nothing until the service has handled at least one intent. Both static helpers read the
 * stored push token from default preferences, pass it to the instance methods and print any
 * IOException. sendRegistrationToServer forwards a token and the current push flag to
 * GCMServerUtilities.register.
 */
package com.calvirio.kr;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.igaworks.adbrix.internal.push.PushSettings;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"news.a"};

    /**
     * Set by onHandleIntent; nothing in this class resets it to null.
     */
    private static RegistrationIntentService instance;

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public RegistrationIntentService() {
        super(TAG);
    }

    public static void updatePush() {

        // Without this guard the static subscribe helpers would throw a NullPointerException on
        // instance.
        if (instance == null) {
            Log.d(TAG, "RegistrationIntentService not initialized ");
            return;
        }

        // The topic work runs on a new thread, so updatePush returns at once and reports no result
        // to its caller.
        new Thread() {
            @Override
            public void run() {
                boolean pushYn = PushSettings.INSTANCE.isPushEnabled();
                if (pushYn) {
                    subscribeTopics();
                } else {
                    unsubscribeTopics();
                }
            }
        }.start();
    }

    public static void subscribeTopics() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());

        try {
            // An empty token is passed when "push.token" was never stored.
            instance.subscribeTopics(prefs.getString("push.token", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void unsubscribeTopics() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());

        try {
            instance.unsubscribeTopics(prefs.getString("push.token", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        instance = this;

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer: " + token);
        // The flag is read at send time, so the server receives pushYn as Y or N according to the
        // setting at that moment.
        boolean pushYn = PushSettings.INSTANCE.isPushEnabled();
        GCMServerUtilities.register(App.getApp(), token, pushYn);
    }

    private void subscribeTopics(String token) throws IOException {
    }

    private void unsubscribeTopics(String token) throws IOException {
    }

}
