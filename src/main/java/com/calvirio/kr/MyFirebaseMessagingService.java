/*
 * Receives Firebase push messages and turns them into local notifications. onMessageReceived
 * offers each message in turn to the Zalvitra SDK, the feedback handler and the calendar handler,
 * and stops at the first one that claims it. Otherwise it copies the notification payload's title,
 * body and image, plus any data "url", into a Bundle. Every path that shows something ends in
 * sendNotification. That method builds a tap intent for IntroActivity and creates a channel on
 * Android O and above. It then posts a big-text notification, or passes custom RemoteViews to a
 * Glide image target when an image is given. onNewToken saves a changed push token in shared
 * preferences and passes it to Zalvitra.
 */
package com.calvirio.kr;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.igaworks.adbrix.internal.compat.OreoNotifications;
import com.igaworks.adbrix.internal.push.NotificationImageTarget;
import com.igaworks.adbrix.internal.push.EventUploadTask;
import com.igaworks.adbrix.internal.push.AnalyticsClient;
import com.igaworks.adbrix.internal.push.PushSettings;

import io.zalvitra.message.csap.Zalvitra;
import io.zalvitra.message.csap.ZalvitraFirebaseMessagingService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Routes incoming push messages: Zalvitra's to its SDK, then feedback-category data, then
 * calendar-category data, and otherwise a notification payload, posting each as a local
 * notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Claims data messages whose category equals "uniess-calendar", ignoring case, and copies
     * title, message, image and url only when they are non-empty. The category is put into a
     * pushData map so it rides on the tap intent. It returns false for a missing or different
     * category, which lets onMessageReceived fall through to its default handling.
     */
    private static Boolean handleRemoteMessageForCalendar(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String category = data.get("category");

        // TextUtils.isEmpty covers both a missing key (null) and "", so equalsIgnoreCase below
        // never runs on null.
        if (!TextUtils.isEmpty(category)) {
            if (category.equalsIgnoreCase("uniess-calendar")) {
                Bundle bundle = new Bundle();

                String title = data.get("title");
                if (!TextUtils.isEmpty(title))
                    bundle.putString("title", data.get("title"));

                String message = data.get("message");
                if (!TextUtils.isEmpty(message))
                    bundle.putString("message", data.get("message"));

                String image = data.get("image");
                if (!TextUtils.isEmpty(image))
                    bundle.putString("image", data.get("image"));

                String url = data.get("url");
                if (!TextUtils.isEmpty(url))
                    bundle.putString("url", data.get("url"));

                // pushData has no "messageid" key, so sendNotification gives this notification a
                // time-based id.
                HashMap<String, String> pushDataMap = new HashMap<>();
                pushDataMap.put("category", "uniess-calendar");
                bundle.putSerializable("pushData", pushDataMap);

                sendNotification(context, bundle);

                return true;
            }
        }

        return false;
    }

    /**
     * Works like the calendar handler but for "uniess-feedback". It also carries subTitle, which
     * appears only in the expanded image layout. When campaignId is present, it records the
     * campaign with a timestamp and uploads a campaign event after the notification is posted.
     */
    private static Boolean handleRemoteMessageForFeedbackSystem(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String category = data.get("category");

        if (!TextUtils.isEmpty(category)) {
            if (category.equalsIgnoreCase("uniess-feedback")) {
                Bundle bundle = new Bundle();

                String title = data.get("title");
                if (!TextUtils.isEmpty(title))
                    bundle.putString("title", data.get("title"));

                String subTitle = data.get("subTitle");
                if (!TextUtils.isEmpty(subTitle))
                    bundle.putString("subTitle", data.get("subTitle"));

                String message = data.get("message");
                if (!TextUtils.isEmpty(message))
                    bundle.putString("message", data.get("message"));

                String image = data.get("image");
                if (!TextUtils.isEmpty(image))
                    bundle.putString("image", data.get("image"));

                String url = data.get("url");
                if (!TextUtils.isEmpty(url))
                    bundle.putString("url", data.get("url"));

                HashMap<String, String> pushDataMap = new HashMap<>();

                String campaignId = data.get("campaignId");
                if (!TextUtils.isEmpty(campaignId)) {
                    pushDataMap.put("campaignId", campaignId);
                    // Seconds since the epoch truncated to int, e.g. 1700000000123 ms becomes
                    // "1700000000".
                    pushDataMap.put("timestamp", String.valueOf((int) (System.currentTimeMillis() / 1000)));
                }

                pushDataMap.put("category", "uniess-feedback");
                bundle.putSerializable("pushData", pushDataMap);

                // The notification is handed off first, and the event upload below runs on its own
                // thread, so this handler returns without waiting on the network.
                sendNotification(context, bundle);

                // Send the campaign event on a background thread
                AnalyticsClient tracker = AnalyticsClient.INSTANCE;
                HashMap<String, Object> eventMap = new HashMap<>();
                // campaignId is read back from the bundle's pushData, so it is non-empty exactly
                // when the incoming data had one; without it no event is sent.
                String trackedCampaignId = (String) ((HashMap) bundle.getSerializable("pushData")).get("campaignId");
                if (!TextUtils.isEmpty(trackedCampaignId)) {
                    eventMap.put("campaignId", trackedCampaignId);
                    eventMap.put("environment", tracker.environment);
                    // Unlike the seconds value stored in pushData, this timestamp is in
                    // milliseconds.
                    eventMap.put("timestamp", System.currentTimeMillis());
                    AnalyticsClient.addClientInfo(eventMap);
                    com.igaworks.adbrix.internal.storage.NetworkApi request = new com.igaworks.adbrix.internal.storage.NetworkApi();
                    // A new thread keeps the upload's I/O off the messaging callback thread.
                    new Thread(new EventUploadTask(tracker, request, eventMap, 1)).start();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns silently when the context, manager or builder is null, or when POST_NOTIFICATIONS
     * has not been granted on Android 13 and later. The post goes through
     * NotificationManagerCompat under pNotifyID, so a later post with the same id replaces this
     * one. Any exception from build or notify is swallowed, so a failed post does not escape the
     * messaging callback.
     */
    public static void runNotification(Context context, NotificationManager notificationManager, NotificationCompat.Builder builder, int pNotifyID) {
        if (context == null || notificationManager == null || builder == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        try {
            NotificationManagerCompat notificationPoster = NotificationManagerCompat.from(context);
            notificationPoster.notify(pNotifyID, builder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Title falls back to the app name only when the "title" key is absent; a key present with a
     * null value keeps null. subTitle, body and url may all be null.
     */
    public static void sendNotification(Context context, Bundle message) {
        if (context == null || message == null)
            return;

        final String channelName = context.getResources().getString(R.string.app_name);

        String title = context.getResources().getString(R.string.app_name);
        if (message.containsKey("title")) {
            title = message.getString("title");
        }
        String subTitle = message.getString("subTitle");
        String body = message.getString("message");

        String url = message.getString("url");

        HashMap<String, String> pushData = (HashMap<String, String>) message.getSerializable("pushData");

        int uniqueNotificationId;
        // With no pushData or no "messageid", the id is the current time in seconds, and a message
        // that has a messageid uses id 1. The id doubles as the PendingIntent request code, so two
        // pushes in the same second share one notification slot and the later one replaces the
        // earlier.
        if (pushData == null || TextUtils.isEmpty(pushData.get("messageid"))) {
            uniqueNotificationId = (int) (System.currentTimeMillis() / 1000);
        } else {
            uniqueNotificationId = 1;
        }
        Intent intent = new Intent(context, IntroActivity.class);
        // The url travels in the "KTO_PUSH_SERVICE_KEY" extra, and pushData is attached only in
        // that case; a push without url opens IntroActivity with no extras.
        if (url != null) {
            intent.putExtra("KTO_PUSH_SERVICE_KEY", url);
            intent.putExtra("pushData", pushData);
        }
        // With SINGLE_TOP plus CLEAR_TOP, an existing IntroActivity in the task has the activities
        // above it cleared and receives this intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required when targeting Android 12 and above. The distinct request
        // code keeps each notification's extras from being merged into an earlier PendingIntent
        // whose intent differs only in extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueNotificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channel id and channel name are both the app name string; creating a channel that
        // already exists does not change its importance.
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = OreoNotifications.createHighImportanceChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        String image = message.getString("image");
        // Without an image, a standard notification is built with BigTextStyle so a long body can
        // expand. Priority and sound set here take effect before Android O; from O on, the channel
        // governs them.
        if (TextUtils.isEmpty(image)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.icon_statusbar_120);

            builder.setContentTitle(title);
            builder.setContentText(body);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentIntent(pendingIntent);

            runNotification(context, notificationManager, builder, uniqueNotificationId);
        } else {
            // With an image, two custom layouts are filled: a collapsed one and an expanded one.
            // The subtitle exists only in the expanded layout and is set to GONE when empty so it
            // takes no space.
            RemoteViews remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.notification_small);
            RemoteViews remoteViewBig = new RemoteViews(context.getPackageName(), R.layout.notification_big);

            remoteViewSmall.setTextViewText(R.id.txt_title, title);
            remoteViewSmall.setTextViewText(R.id.txt_message, body);
            remoteViewBig.setTextViewText(R.id.txt_title, title);
            if (TextUtils.isEmpty(subTitle)) {
                remoteViewBig.setTextViewText(R.id.txt_subtitle, "");
                remoteViewBig.setViewVisibility(R.id.txt_subtitle, View.GONE);
            } else {
                remoteViewBig.setTextViewText(R.id.txt_subtitle, subTitle);
                remoteViewBig.setViewVisibility(R.id.txt_subtitle, View.VISIBLE);
            }
            remoteViewBig.setTextViewText(R.id.txt_message, body);

            // The status bar icon fills both image views as a placeholder until the bitmap
            // arrives.
            remoteViewSmall.setImageViewResource(R.id.img_thumb, R.drawable.icon_statusbar_120);
            remoteViewBig.setImageViewResource(R.id.img_big, R.drawable.icon_statusbar_120);


            // Glide loads the image asynchronously through the application context, which outlives
            // this service, scaled and center-cropped to 800x400. Nothing is posted in this branch
            // itself; every input needed for the notification, including the id and content
            // intent, is handed to NotificationImageTarget.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(image)
                    .override(800, 400)
                    .centerCrop()
                    .into(new NotificationImageTarget(remoteViewSmall, remoteViewBig, context, NOTIFICATION_CHANNEL_ID, defaultSoundUri, pendingIntent, title, body, notificationManager, uniqueNotificationId));
        }
    }

    /**
     * The Zalvitra, feedback and calendar handlers are tried in that order, and the first to claim
     * the message ends processing. Any message with a "checkSpot" key is then dropped. Otherwise a
     * notification is shown only when the message carries a notification payload, so unclaimed
     * data-only messages produce nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A Zalvitra push goes to its SDK's receiver and no further.
        if (ZalvitraFirebaseMessagingService.handleRemoteMessage(this, remoteMessage)) {
            return;
        }

        if (handleRemoteMessageForFeedbackSystem(this, remoteMessage)) {
            return;
        }

        if (handleRemoteMessageForCalendar(this, remoteMessage)) {
            return;
        }

        Bundle bn = new Bundle();
        String from = remoteMessage.getFrom();

        // remoteMessage.getData() == data payload

        Map<String, String> data = remoteMessage.getData();

        String key, url = "";
        // Leaves url as "" when the data has no "url" key.
        for (Iterator<String> it = data.keySet().iterator(); it.hasNext(); ) {
            key = it.next();
            if (key.equals("url")) {
                url = data.get(key);

            }

        }
        // The key's presence alone, with any value, ends handling with no notification.
        if (remoteMessage.getData().get("checkSpot") != null) {
            return;
        }

        // The image comes only from the notification payload; it is null when there is none.
        Uri imageUrl = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getImageUrl() : null;
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            if (from.startsWith("/topics/test")) {
            }

            // Messages sent to a "/topics/" sender and direct messages fill the bundle the same
            // way.
            if (from.startsWith("/topics/")) {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                bn.putString("title", notification.getTitle());
                bn.putString("message", notification.getBody());

                // url is added only when non-empty, so sendNotification's url check sees it as
                // absent and attaches no extras.
                if (url.length() > 0) {
                    bn.putString("url", url);

                }

                if (imageUrl != null && !TextUtils.isEmpty(imageUrl.toString()))
                    bn.putString("image", imageUrl.toString());

                sendNotification(this, bn);
            } else {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                bn.putString("title", notification.getTitle());
                bn.putString("message", notification.getBody());

                if (url.length() > 0) {
                    bn.putString("url", url);

                }

                // The image is added only when its string form is non-empty; otherwise
                // sendNotification takes the plain-text branch.
                if (imageUrl != null && !TextUtils.isEmpty(imageUrl.toString()))
                    bn.putString("image", imageUrl.toString());

                sendNotification(this, bn);

            }
        }


    }

    /**
     * Called when the push token is refreshed; stores it if it changed and hands it to Zalvitra.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        PushSettings pushTokenStore = PushSettings.INSTANCE;
        // Preferences are written only when the token differs from the one held, under
        // "push.token". apply() commits asynchronously.
        if (!pushTokenStore.pushToken.equals(token)) {
            pushTokenStore.pushToken = token;
            SharedPreferences.Editor edit = pushTokenStore.prefs.edit();
            edit.putString("push.token", pushTokenStore.pushToken);
            edit.apply();
        }
        // Zalvitra sends it to its server once authenticated.
        Zalvitra.getInstance().setPushToken(token);
    }


    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance(this).beginWith(Collections.singletonList(work)).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }


    public static class MyWorker extends Worker {

        public MyWorker(
                @NonNull Context appContext,
                @NonNull WorkerParameters params
        ) {
            super(appContext, params);
        }

        @NonNull
        @Override
        public final Result doWork() {
            return Result.success();
        }
    }

}
