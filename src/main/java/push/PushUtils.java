package push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import config.PushConfig;

import io.zalvitra.message.csap.R;
import io.zalvitra.message.csap.Zalvitra;
import io.zalvitra.message.csap.ZalvitraFirebaseReceiver;
import io.zalvitra.message.csap.utils.LoggerUtils;

import sdk.message.core.internal.common.CommonUtils;

/**
 * What a push notification does: the intents it opens or sends back to ZalvitraFirebaseReceiver,
 * the app's push events, and the SDK's delivery and open logs.
 */
public final class PushUtils {
    public static final String TAG = LoggerUtils.tagFor(PushUtils.class);
    /** The tag every push notification is posted and cancelled under. */
    public static final String NOTIFICATION_TAG = "push_notification_tag";

    private PushUtils() {
    }

    /**
     * The activities a click opens: the app (or the configured push activity) with the push's
     * extras, and on top of it the push's link ("url_link") when links are handled.
     */
    public static Intent[] createContentIntents(PushConfig config, Context context, Bundle extras) {
        String packageName = context.getPackageName();
        Intent app = null;
        // The configured activity is used only when the flag is set and a class name is stored.
        // Otherwise the app's launch activity is used.
        if (config.runtimeConfig.preferences.getBoolean(context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_ENABLED), false)) {
            String className = config.getString(context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_CLASS_NAME), null);
            if (!CommonUtils.isEmpty(className)) {
                app = new Intent().setClassName(packageName, className);
            }
        }
        if (app == null) {
            app = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        // NEW_TASK is needed because this may start from a non-activity context such as the
        // receiver. CLEAR_TOP brings a running instance to the top instead of stacking another
        // one.
        app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras == null) {
            return new Intent[] {app};
        }
        app.putExtras(extras);
        String link = extras.getString("url_link");
        // With no link, or with link handling turned off (it is on by default), only the app
        // opens.
        if (CommonUtils.isEmpty(link)
                || !config.runtimeConfig.preferences.getBoolean(context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS), true)) {
            return new Intent[] {app};
        }
        // The last intent ends up on top, so the link opens over the app and Back returns to the
        // app.
        return new Intent[] {app, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtras(extras)};
    }

    /** An intent of the given action back to ZalvitraFirebaseReceiver, carrying the push's extras. */
    public static PendingIntent createPendingIntent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(context, ZalvitraFirebaseReceiver.class).setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A new request code on each call keeps these PendingIntents from replacing one another.
        // The cast keeps the low 32 bits of the nanosecond clock.
        return PendingIntent.getBroadcast(context, (int) System.nanoTime(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A push was received: a campaign push is logged as received and kept pending until it is
     * opened or dismissed.
     */
    public static void onNotificationReceived(Context context, Bundle extras) {
        String campaignId = extras == null ? null : extras.getString(context.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID));
        // With no extras or a blank campaign id, nothing is logged.
        if (!CommonUtils.isBlank(campaignId)) {
            Zalvitra.getInstance().logPushDeliveryAsync(campaignId, extras.getString(context.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE)),
                    extras.getString(context.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT)), extras.getString("sendDtm"));
        }
    }

    /**
     * The cancel must use NOTIFICATION_TAG and the same id the push was posted under; otherwise it
     * matches nothing.
     */
    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_TAG, notificationId);
    }

    /** Tells the app of a push event: a broadcast of its package name + event, inside the app. */
    public static void broadcastEvent(Context context, String event, Bundle extras) {
        String packageName = context.getPackageName();
        // The action is the package name followed by the event, for example "a.b" + ".OPEN" gives
        // "a.b.OPEN". setPackage keeps delivery to this app's own receivers.
        Intent intent = new Intent(packageName + event).setPackage(packageName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    /** The notification was clicked: the open is logged and the click's activities are started. */
    public static void handleNotificationClicked(Context context, Intent intent) {
        // The open is logged first, then the activities start. A new PushConfig reads the settings
        // as they are now.
        Zalvitra.getInstance().logPushOpenedAsync(intent);
        context.startActivities(createContentIntents(new PushConfig(context), context, intent.getExtras()));
    }
}
