/*
 * Turns an incoming push data bundle into a system notification that opens IntroActivity.
 * onMessageReceived acts only on senders beginning with /topics/ and drops /topics/test messages
 * unless Constants.isDebugMode is set. The private sendNotification then requires non-blank text,
 * taking message or falling back to body, before delegating to the static sendNotification that
 * builds and posts the notification. Every notification is posted with id 1, so a newer push
 * replaces the one already shown.
 */
package com.calvirio.kr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calvirio.kr.common.Constants;

public class MyGcmListenerService {
	private static final String TAG = "MyGcmListenerService";


	/**
	 * Called when message is received.
	 *
	 * @param from  SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */

	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Message: " + message);

		// Senders that do not start with /topics/ are only logged and never produce a
		// notification.
		if (from.startsWith("/topics/")) {
			// message received from some topic.

			if (from.startsWith("/topics/test")) {
				// test topic messages are shown only in debug mode
				if (!Constants.isDebugMode) {
					return;
				}
			}

			sendNotification(data);

		}
	}

	/**
	 * Create and show a simple notification containing the received GCM message.

	 */
	protected static void sendNotification(Context context, Bundle data) {
		Log.d(TAG, data.toString());
		String appName = context.getResources().getString(R.string.app_name);
		String msg = data.getString("message");
		String url = data.getString("url");

		Intent intent = new Intent(context, IntroActivity.class);
		// The url extra is copied only when present, so IntroActivity receives no url key for
		// pushes that carry none.
		if (url != null) {
			Log.d(TAG, "push url : " + url);
			intent.putExtra("url", url);
		}

		// SINGLE_TOP with CLEAR_TOP reuses an IntroActivity already in the task and clears
		// activities above it instead of stacking a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 is shared by every push; FLAG_ONE_SHOT lets the pending intent fire once,
		// and FLAG_IMMUTABLE keeps the wrapped intent from being altered when sent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


		int smallIcon = R.drawable.visitkorea_icon;
		smallIcon = R.drawable.icon_statusbar_120;

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notifylist);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Posts to the channel with id default; on Android 8 and later the notification appears
		// only if a channel with that id has been created.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, "default")
						.setSmallIcon(smallIcon)
						.setLargeIcon(largeIcon)
						.setContentTitle(appName)
						.setContentText(msg)
						.setAutoCancel(true)
						.setSound(soundUri)
						.setContentIntent(contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1, mBuilder.build());
	}

	private void sendNotification(Bundle data) {
		Log.d(TAG, data.toString());
		String appName = App.getApp().getString(R.string.app_name);
		String msg = data.getString("message");
		// Some payloads carry the text under body instead of message; when both keys exist,
		// message wins.
		if (msg == null) {
			msg = data.getString("body");
		}
		// Whitespace-only text counts as empty: for example, "  " trims to length 0, so no
		// notification is posted.
		if (msg == null || msg.trim().length() == 0) {
			Log.d(TAG, "sendNotification: ignore push message (message empty)");
			return;
		}
		String url = data.getString("url");
		sendNotification(App.getApp(), data);
	}
}
