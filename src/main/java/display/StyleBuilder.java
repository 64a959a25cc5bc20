package display;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import io.zalvitra.message.csap.utils.LoggerUtils;

/**
 * The texts of a push's expanded big-picture notification: the big title ("b_title") over the
 * picture and the big body ("b_body") as its summary.
 */
public final class StyleBuilder {
    public static final String TAG = LoggerUtils.tagFor(StyleBuilder.class);

    private StyleBuilder() {
    }

    /**
     * A missing key leaves that text as the style already has it. An empty string is not missing,
     * so it is still set.
     */
    public static void applyTexts(NotificationCompat.BigPictureStyle style, Bundle extras) {
        String title = extras.getString("b_title");
        if (title != null) {
            style.setBigContentTitle(title);
        }
        String body = extras.getString("b_body");
        if (body != null) {
            style.setSummaryText(body);
        }
    }
}
