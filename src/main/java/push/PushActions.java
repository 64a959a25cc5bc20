package push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import io.zalvitra.message.csap.ZalvitraFirebaseReceiver;
import io.zalvitra.message.csap.utils.LoggerUtils;

import org.json.JSONArray;

/**
 * A push's action buttons. Each button's values are the items at its index of the JSON arrays the
 * push carries: "pa_type_tp" (pa_open, pa_uri or pa_none), "pa_title", "pa_uri", "pa_id" and
 * "pa_use_webview". A click comes back to ZalvitraFirebaseReceiver as PUSH_ACTION_CLICKED.
 */
public final class PushActions {
    public static final String TAG = LoggerUtils.tagFor(PushActions.class);

    private PushActions() {
    }

    /** The item at index of the JSON array under key, or null when there is none. */
    public static String getActionValue(String key, int index, Bundle extras) {
        try {
            // A missing key reads as an empty array, so any index is out of range and null comes
            // back.
            JSONArray values = new JSONArray(extras.getString(key, "[]"));
            // The index is checked against the length first, so a short array gives null, not an
            // exception.
            return index < values.length() ? values.optString(index, null) : null;
        } catch (Exception e) {
            LoggerUtils.warn(TAG, "Action values under " + key + " are not a JSON array");
            return null;
        }
    }

    /**
     * Adds button number index to the builder. Its intent carries that button's values from each
     * array.
     */
    public static void addAction(Context context, NotificationCompat.Builder builder, Bundle extras, int index) {
        // The whole push goes with the click, so the receiver can handle it as a push. The
        // button's own values are added on top.
        Intent intent = new Intent(context, ZalvitraFirebaseReceiver.class)
                .setAction("io.zalvitra.action.PUSH_ACTION_CLICKED")
                .putExtras(extras)
                .putExtra("nid", notificationId(extras))
                .putExtra("push_action_type", getActionValue("pa_type_tp", index, extras))
                .putExtra("push_action_id", getActionValue("pa_id", index, extras));
        String uri = getActionValue("pa_uri", index, extras);
        // A value is put only when it is present, so a missing one stays absent and does not
        // arrive as a null extra.
        if (uri != null) {
            intent.putExtra("push_action_uri", uri);
        }
        String useWebView = getActionValue("pa_use_webview", index, extras);
        if (useWebView != null) {
            intent.putExtra("push_action_use_webview", useWebView);
        }
        // The request code is the hash of "id/index", for example "42/1", so each button of each
        // notification gets its own PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would
        // overwrite one button's extras with another's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (notificationId(extras) + "/" + index).hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(0, getActionValue("pa_title", index, extras), pendingIntent);
    }

    /** The id the receiver posts the push under: "n", else a hash of title and body. */
    private static int notificationId(Bundle extras) {
        // Without "n", the id is the hash of title plus body. Two pushes with the same texts get
        // the same id, so they replace each other.
        if (!extras.containsKey("n")) {
            return (extras.getString("title", "") + extras.getString("body", "")).hashCode();
        }
        try {
            // Any non-numeric "n" becomes -1, so all such pushes share one id.
            return Integer.parseInt(extras.getString("n"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
