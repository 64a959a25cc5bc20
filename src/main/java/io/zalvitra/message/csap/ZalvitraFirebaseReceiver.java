/*
 * Turns push broadcasts into posted notifications, and handles taps, button clicks, cancels and
 * dismissals of the notifications it posts. onReceive branches on the intent action. For a receive
 * or routing action, it either logs a deleted-messages report or builds a NotificationCompat
 * notification from the intent's extras bundle and posts it under PushUtils.NOTIFICATION_TAG, and
 * then it calls the received-message callback. The other actions act on notifications posted this
 * way: cancel by id, handle an action button click, forward a body tap, or report a dismissal.
 * Settings come from a PushConfig built for each message, and its cache map is read and filled
 * here for the icon and accent color lookups.
 */
package io.zalvitra.message.csap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import compat.ChannelCompat;

import config.PushConfig;

import display.PushDisplay;
import display.StyleBuilder;

import io.zalvitra.message.csap.utils.LoggerUtils;

import push.PushActions;
import push.PushUtils;

import sdk.message.core.internal.common.CommonUtils;
import sdk.message.core.internal.storage.PreferenceStore;

/**
 * Keeps no instance state. Everything comes from the intent, a new PushConfig and static helpers,
 * so each broadcast is handled on its own. PushDisplay.instance is the only shared object it
 * touches.
 */
public class ZalvitraFirebaseReceiver extends BroadcastReceiver {

    /**
     * The tag is taken from the messaging service class, not from this receiver, so log lines from
     * here carry the same tag as the service's log lines.
     */
    public static final String logTag = LoggerUtils.tagFor(ZalvitraFirebaseMessagingService.class);

    /**
     * Dispatches on the action string. A receive or routing action posts or skips a notification
     * and then runs the received callback. The remaining actions act on notifications posted under
     * the fixed tag. Being final, subclasses cannot replace this dispatch.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        LoggerUtils.info(logTag,
                context
                        .getString(R.string.RECEIVER_ON_RECEIVE,
                                intent.toString()));

        // The action may be null. Each comparison below calls equals on the literal, so a null
        // action does not throw and ends in the unknown-action alert at the bottom.
        String action = intent.getAction();

        // Both actions share the same handling. A routed message gets exactly the same
        // notification as a directly delivered one.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) ||
                "firebase_messaging_service_routing_action".equals(action)) {

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            String messageType = intent.getStringExtra("message_type");


            // A deleted-messages report only logs. No notification is built, but the received
            // callback after this if/else still runs with the intent's extras.
            if ("deleted_messages".equals(messageType)) {

                /*
                    Firebase reports that pending messages for this device were deleted
                 */

                int totalDeleted = intent.getIntExtra("total_deleted", -1);
                // The -1 passed as default marks a missing count. getIntExtra also returns that
                // default when the extra is not stored as an int, so such a report gets the
                // no-count warning too.
                if (totalDeleted == -1) {
                    LoggerUtils.warn(logTag, context
                            .getString(R.string.RECEIVER_DELETED_MESSAGES_NO_COUNT,
                                    intent.toString()));
                } else {
                    LoggerUtils.info(logTag, context
                            .getString(R.string.RECEIVER_DELETED_MESSAGES,
                                    String.valueOf(totalDeleted)));
                }

            } else {
                /** Displays a notification */

                Bundle extras = intent.getExtras();
                LoggerUtils.info(logTag, context
                        .getString(R.string.RECEIVER_DISPLAY_NOTIFICATION,
                                extras));
                Bundle notificationExtras = new Bundle();

                // notification id: from the extras, a hash of the message, or -1
                int notificationId;
                // Id rules: "n" wins when it parses, otherwise title plus body is hashed. Example:
                // no "n", title "Hi", body "there" gives "Hithere".hashCode(). A later message
                // with the same title and body gets the same id and replaces the earlier
                // notification, because notify uses one fixed tag.
                if (extras != null) {
                    if (!extras.containsKey("n")) {
                        notificationId = (extras.getString("title", "") + extras.getString("body", "")).hashCode();
                        LoggerUtils.debug(PushUtils.TAG,
                                "Message without notification id provided in the extras bundle received. Using a hash of the message: "
                                        + notificationId);
                    } else {
                        try {
                            // "n" must be a decimal string: "42" gives id 42, while "abc", or a
                            // key mapped to null, throws NumberFormatException and falls back to
                            // -1. All messages that end with -1 share that id and replace each
                            // other.
                            notificationId = Integer.parseInt(extras.getString("n"));
                            LoggerUtils.debug(PushUtils.TAG,
                                    "Using notification id provided in the message's extras bundle: " + notificationId);
                        } catch (NumberFormatException e) {
                            LoggerUtils.errorWithThrowable(PushUtils.TAG,
                                    "Unable to parse notification id provided in the message's extras bundle. Using default notification id instead: -1",
                                    e);
                            notificationId = -1;
                        }
                    }
                } else {
                    LoggerUtils.debug(PushUtils.TAG, "Message without extras bundle received. Using default notification id: ");
                    notificationId = -1;
                }

                // notification configuration
                PushConfig pushConfig = new PushConfig(context);

                // get notification channel
                String channelId;
                // Double-checked lazy creation of the shared PushDisplay.instance. The lock on
                // PushDisplay.class keeps two concurrent first calls from both assigning a new
                // instance.
                if (PushDisplay.instance == null) {
                    synchronized (PushDisplay.class) {
                        if (PushDisplay.instance == null) {
                            PushDisplay.instance =
                                    new PushDisplay();
                        }
                    }
                }
                PushDisplay.instance.getClass();


                // Only a non-empty "pn_cid" counts as a requested channel. A missing, null or
                // empty value leaves channelId null, so the default channel is chosen below.
                channelId = extras != null && !CommonUtils.isEmpty(extras.getString("pn_cid", null)) ? extras.getString("pn_cid", null) : null;
                // Before Android O the platform has no channels and the builder ignores the id.
                // The default id is still filled in so the builder never gets null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (channelId == null) {
                        channelId = ChannelCompat.DEFAULT_CHANNEL_ID;
                    }
                } else {
                    // On O and later, a requested channel is kept only if it is already
                    // registered. A request for an unregistered channel, or no request at all,
                    // falls back to the default channel, which is created first if it is missing.
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = channelId != null
                            ? manager.getNotificationChannel(channelId)
                            : null;
                    if (notificationChannel != null) {
                        LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_CHANNEL_FOUND, channelId));
                    } else {
                        if (channelId != null) {
                            LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_CHANNEL_NOT_FOUND, channelId));
                        }

                        // The name (default "General"), importance (default IMPORTANCE_DEFAULT)
                        // and description (default empty) are read only while findDefaultChannel
                        // returns null. Once the channel exists, later changes to these settings
                        // are never applied to it here.
                        if (ChannelCompat.findDefaultChannel(
                                manager)
                                == null) {
                            LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_CHANNEL_CREATE_DEFAULT));
                            ChannelCompat.ensureSupported();
                            NotificationChannel defaultChannel = ChannelCompat.createDefaultChannel(
                                    pushConfig.getString(pushConfig.context.getString(R.string.KEY_VARIABLE_PUSH_CHANNEL_NAME), "General"), pushConfig.getInt(NotificationManager.IMPORTANCE_DEFAULT, pushConfig.context.getString(R.string.KEY_VARIABLE_PUSH_IMPORTANCE)));
                            defaultChannel.setDescription(pushConfig.getString(pushConfig.context.getString(R.string.KEY_VARIABLE_PUSH_CHANNEL_DESCRIPTION), ""));
                            manager.createNotificationChannel(defaultChannel);
                        }
                        // Example: "pn_cid" is "promo" but no channel "promo" is registered. The
                        // notification is posted on the default channel instead of being posted to
                        // a channel that does not exist.
                        channelId = ChannelCompat.DEFAULT_CHANNEL_ID;
                    }
                }


                // build a notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

                // A tap on the notification body removes it from the shade.
                builder.setAutoCancel(true);

                // set title for notification
                if (extras != null) {
                    LoggerUtils.debug(PushUtils.TAG, "Setting title for notification");
                    // A missing "title" yields null and the notification has no title. The same
                    // value is reused as the ticker below.
                    builder.setContentTitle(extras.getString("title"));
                }

                // set content for notification
                if (extras != null) {
                    LoggerUtils.debug(PushUtils.TAG, "Setting content for notification");
                    builder.setContentText(extras.getString("body"));
                }

                // set ticker text for notification
                if (extras != null) {
                    LoggerUtils.debug(PushUtils.TAG, "Setting ticker for notification");
                    builder.setTicker(extras.getString("title"));
                }

                // set contentIntent for notification
                try {
                    // Above R, meaning Android 12 and later, the tap launches the activities
                    // directly through getActivities. That platform blocks activities started from
                    // a receiver that a notification tap ran, and requires a mutability flag, here
                    // FLAG_IMMUTABLE. Older versions send the PUSH_CLICKED broadcast, which
                    // onReceive forwards to PushUtils.handleNotificationClicked.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        // build a contentIntent which will be executed when the notification is clicked
                        Intent[] intents = PushUtils.createContentIntents(pushConfig, context, extras);
                        builder.setContentIntent(PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    } else {
                        // build a contentIntent which will be executed when the notification is clicked
                        builder.setContentIntent(PushUtils.createPendingIntent(context, "io.zalvitra.action.PUSH_CLICKED", extras));
                    }
                } catch (Exception e) {
                    // A failure here is only logged. The notification is still posted, just
                    // without a content intent.
                    LoggerUtils.errorWithThrowable(PushUtils.TAG, context.getString(R.string.UTILS_CONTENT_INTENT_FAILED), e);
                }

                // set deleteIntent for notification
                LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_DELETE_INTENT));
                // The delete intent carries the PUSH_DELETED action that the dismissal branch of
                // onReceive handles. A failure only leaves the notification without one.
                try {
                    // build deleteIntent which will be executed when the notification gets deleted
                    builder.setDeleteIntent(PushUtils.createPendingIntent(context, "io.zalvitra.action.PUSH_DELETED", extras));
                } catch (Exception e) {
                    LoggerUtils.errorWithThrowable(PushUtils.TAG, context.getString(R.string.UTILS_DELETE_INTENT_FAILED), e);
                }

                // set smallIcon for notification
                int resId =
                        pushConfig.getIconResId(2);
                // When no small icon is configured, the app's launcher icon is used. The result is
                // cached in pushConfig.cache, including 0 when the package lookup fails,
                // so the lookup runs at most once per cache.
                if (resId != 0) {
                    // A nonzero id here comes from getIconResId(2), which is the configured small
                    // icon.
                    LoggerUtils.debug(PushUtils.TAG, "Setting small icon for notification via resource id");
                } else {
                    // Small icon resource was not found. Will use the app icon when displaying notifications.
                    LoggerUtils.debug(PushUtils.TAG,
                            "Small notification icon resource was not found. Will use the app icon when displaying notifications.");
                    String iconResourceIdKey = pushConfig.context.getString(
                            R.string.KEY_VARIABLE_APP_ICON_RESOURCE_ID);
                    if (pushConfig.cache.containsKey(iconResourceIdKey)) {
                        resId =
                                (Integer) pushConfig.cache.get(iconResourceIdKey);
                    } else {
                        String packageName = pushConfig.context.getPackageName();
                        try {
                            // ApplicationInfo.icon is the manifest's application icon resource, or
                            // 0 when none is declared.
                            resId = pushConfig.context.getPackageManager()
                                    .getApplicationInfo(packageName, 0).icon;
                        } catch (PackageManager.NameNotFoundException e) {
                            LoggerUtils.warn(PushConfig.LOG_TAG,
                                    pushConfig.context.getString(
                                            R.string.PUSH_CONFIG_APP_ICON_NOT_FOUND, packageName));
                            resId = 0;
                        }
                        pushConfig.cache.put(iconResourceIdKey,
                                resId);
                    }
                }
                // By this point resId must be a real drawable. The platform's notify refuses a
                // notification without a valid small icon.
                builder.setSmallIcon(resId);

                // set largeIcon for notification
                try {

                    Bitmap largeIconBitmap;
                    // A "l_icon" URL takes precedence over the configured large icon resource. The
                    // bitmap is loaded through the shared image loader here in onReceive, before
                    // the notification is posted.
                    if (extras != null && extras.containsKey("l_icon")) {
                        LoggerUtils.debug(PushUtils.TAG,
                                context.getString(R.string.UTILS_LARGE_ICON_URL));
                        String iconHttpPath = extras.getString("l_icon");
                        largeIconBitmap = Zalvitra.getInstance().getImageLoader().loadBitmap(iconHttpPath);
                        builder.setLargeIcon(largeIconBitmap);
                    } else {
                        LoggerUtils.debug(PushUtils.TAG,
                                context.getString(R.string.UTILS_LARGE_ICON_RESOURCE));
                        // resId is reused for the large icon. The small icon was already handed to
                        // the builder, so overwriting the variable does not change it.
                        resId =
                                pushConfig.getIconResId(1);
                        if (resId != 0) {
                            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                            builder.setLargeIcon(largeIconBitmap);
                        } else {
                            LoggerUtils.debug(PushUtils.TAG,
                                    context.getString(R.string.UTILS_LARGE_ICON_RESOURCE_NOT_FOUND));
                            LoggerUtils.debug(PushUtils.TAG,
                                    context.getString(R.string.UTILS_NO_LARGE_ICON));
                        }
                    }
                } catch (Exception e) {
                    // Any failure while loading or decoding only drops the large icon. The rest of
                    // the notification is still built.
                    LoggerUtils.errorWithThrowable(PushUtils.TAG, context.getString(R.string.UTILS_LARGE_ICON_FAILED), e);
                    LoggerUtils.debug(PushUtils.TAG,
                            context.getString(R.string.UTILS_NO_LARGE_ICON));
                }

                // set sound for notification
                String sound;
                // "s" = "d" selects the default sound; setDefaults replaces any earlier defaults
                // with DEFAULT_SOUND alone. Any other value is parsed as a sound Uri. A key mapped
                // to null sets nothing. On O and later the channel's sound governs and the
                // builder's sound is ignored.
                if (extras != null && extras.containsKey("s")) {
                    sound = extras.getString("s");
                    if (sound != null) {
                        if (sound.equals("d")) {
                            LoggerUtils.debug(PushUtils.TAG,
                                    "Setting default sound for notification.");
                            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                        } else {
                            LoggerUtils.debug(PushUtils.TAG,
                                    "Setting sound for notification via uri.");
                            builder.setSound(Uri.parse(sound));
                        }
                    }
                } else {
                    LoggerUtils.debug(PushUtils.TAG,
                            "Sound key not present in notification extras. Not setting sound for notification.");
                }

                // set subText for notification
                String subText;
                // A "sub_txt" key mapped to null is skipped, like a missing key. Only a real
                // string becomes the sub text.
                if (extras != null && extras.containsKey("sub_txt")) {
                    subText = extras.getString("sub_txt");
                    if (subText != null) {
                        LoggerUtils.debug(PushUtils.TAG,
                                "Setting summary text for notification");
                        builder.setSubText(subText);
                    }
                } else {
                    LoggerUtils.debug(PushUtils.TAG,
                            "Summary text not present in notification extras. Not setting summary text for notification.");
                }

                // set style
                if (extras != null && extras.containsKey("b_title") && extras.containsKey("b_body")) {
                    LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_STYLE));
                    NotificationCompat.Style style;
                    NotificationCompat.BigPictureStyle bigPictureStyle;
                    if (extras.containsKey("img_url")) {
                        // big picture from the image url
                        LoggerUtils.debug(StyleBuilder.TAG, context.getString(R.string.STYLE_BIG_PICTURE));
                        if (extras.containsKey("img_url")) {
                            String imageUrl = extras.getString("img_url");
                            // An empty or null "img_url" gives up on the picture, and the big text
                            // style is used.
                            if (!CommonUtils.isEmpty(imageUrl)) {
                                Bitmap bitmap = Zalvitra.getInstance().getImageLoader().loadBitmap(imageUrl);
                                if (bitmap == null) {
                                    LoggerUtils.debug(StyleBuilder.TAG, context.getString(R.string.STYLE_PICTURE_LOAD_FAILED, imageUrl));
                                    style = null;
                                } else {
                                    try {
                                        // Only images wider than tall are rescaled; square or tall
                                        // images are used as loaded. Example: densityDpi 420 gives
                                        // height 420*192/160 = 504 px and doubleHeight 1008. A
                                        // 1080 px wide screen gets width 1008, while a 720 px
                                        // screen caps it at 720. The result is exactly width by
                                        // height, so the original aspect ratio is not kept.
                                        if (bitmap.getWidth() > bitmap.getHeight()) {
                                            // scale wide images to 192dp high, twice as wide but not wider than the screen
                                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(metrics);
                                            int height = Math.abs(metrics.densityDpi * 192 / DisplayMetrics.DENSITY_DEFAULT);
                                            int doubleHeight = height * 2;
                                            int widthPixels = metrics.widthPixels;
                                            int width = doubleHeight > widthPixels ? widthPixels : doubleHeight;
                                            try {
                                                // If scaling throws, the unscaled bitmap is kept and
                                                // still used as the picture.
                                                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                            } catch (Exception e) {
                                                LoggerUtils.warn(StyleBuilder.TAG, context.getString(R.string.STYLE_PICTURE_SCALE_FAILED, e.toString()));
                                            }
                                        }
                                        if (bitmap != null) {
                                            bigPictureStyle = new NotificationCompat.BigPictureStyle();
                                            style = bigPictureStyle;
                                            bigPictureStyle.bigPicture(bitmap);
                                            // Without "b_l_icon", bigLargeIcon(null) hides the
                                            // large icon while the notification is expanded.
                                            if (extras.containsKey("b_l_icon")) {
                                                bigPictureStyle.bigLargeIcon(Zalvitra.getInstance().getImageLoader().loadBitmap(extras.getString("b_l_icon")));
                                            } else {
                                                bigPictureStyle.bigLargeIcon(null);
                                            }
                                            StyleBuilder.applyTexts(bigPictureStyle, extras);
                                        } else {
                                            LoggerUtils.info(StyleBuilder.TAG, context.getString(R.string.STYLE_PICTURE_NULL));
                                            style = null;
                                        }
                                    } catch (Exception e) {
                                        // Any exception while building the picture style only logs
                                        // and resets style to null, so the big text fallback still
                                        // gives an expanded view.
                                        LoggerUtils.warn(StyleBuilder.TAG, context.getString(R.string.STYLE_PICTURE_FAILED, e.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else if (extras.containsKey("b_l_icon") && !extras.containsKey("img_url")) {
                        // big picture from the big large icon
                        LoggerUtils.debug(StyleBuilder.TAG, context.getString(R.string.STYLE_BIG_PICTURE));
                        if (extras.containsKey("b_l_icon")) {
                            String iconUrl = extras.getString("b_l_icon");
                            // An empty or null "b_l_icon" skips the picture, and the big text
                            // style is used.
                            if (!CommonUtils.isEmpty(iconUrl)) {
                                Bitmap bitmap = Zalvitra.getInstance().getImageLoader().loadBitmap(iconUrl);
                                if (bitmap == null) {
                                    LoggerUtils.debug(StyleBuilder.TAG, context.getString(R.string.STYLE_ICON_PICTURE_LOAD_FAILED, iconUrl));
                                    style = null;
                                } else {
                                    try {
                                        // Same scaling rule and numbers as in the "img_url" branch
                                        // above.
                                        if (bitmap.getWidth() > bitmap.getHeight()) {
                                            // scale wide images to 192dp high, twice as wide but not wider than the screen
                                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(metrics);
                                            int height = Math.abs(metrics.densityDpi * 192 / DisplayMetrics.DENSITY_DEFAULT);
                                            int doubleHeight = height * 2;
                                            int widthPixels = metrics.widthPixels;
                                            int width = doubleHeight > widthPixels ? widthPixels : doubleHeight;
                                            try {
                                                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                            } catch (Exception e) {
                                                LoggerUtils.warn(StyleBuilder.TAG, context.getString(R.string.STYLE_ICON_PICTURE_SCALE_FAILED, e.toString()));
                                            }
                                        }
                                        if (bitmap != null) {
                                            bigPictureStyle = new NotificationCompat.BigPictureStyle();
                                            style = bigPictureStyle;
                                            bigPictureStyle.bigPicture(bitmap);
                                            // The one loaded and possibly scaled icon bitmap
                                            // serves as both the big picture and the expanded
                                            // large icon.
                                            bigPictureStyle.bigLargeIcon(bitmap);
                                            StyleBuilder.applyTexts(bigPictureStyle, extras);
                                        } else {
                                            LoggerUtils.info(StyleBuilder.TAG, context.getString(R.string.STYLE_ICON_PICTURE_NULL));
                                            style = null;
                                        }
                                    } catch (Exception e) {
                                        LoggerUtils.warn(StyleBuilder.TAG, context.getString(R.string.STYLE_ICON_PICTURE_FAILED, e.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else {
                        style = null;
                    }
                    // Example: "b_title" "Sale" and "b_body" holding a long text give an expanded
                    // view with "Sale" as its heading and the whole text. Both keys are known to
                    // exist here, but their values can still be null; each null one is simply not
                    // set.
                    if (style == null) {
                        // fall back to a big text style
                        LoggerUtils.debug(StyleBuilder.TAG,
                                context.getString(R.string.STYLE_BIG_TEXT));
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        style = bigTextStyle;
                        String bigText;
                        if (extras.containsKey("b_body")) {
                            bigText = extras.getString("b_body");
                        } else {
                            bigText = null;
                        }
                        String bigTitle;
                        if (extras.containsKey("b_title")) {
                            bigTitle = extras.getString("b_title");
                        } else {
                            bigTitle = null;
                        }
                        if (bigText != null) {
                            bigTextStyle.bigText(bigText);
                        }
                        if (bigTitle != null) {
                            bigTextStyle.setBigContentTitle(bigTitle);
                        }
                    }
                    builder.setStyle(style);
                }

                // set buttons for notification
                try {
                    // Buttons are read by index from 0 upward until the "pa_type_tp" value for an
                    // index is empty. Example: types at indexes 0 and 1 but none at 2 give two
                    // buttons, and a gap ends the loop, so later indexes are never read. If
                    // addAction throws partway, the buttons added so far stay. The platform shows
                    // at most three action buttons.
                    if (extras == null) {
                        LoggerUtils.alert(PushActions.TAG, context.getString(R.string.RECEIVER_ACTIONS_NO_EXTRAS));
                    } else {
                        for (int i = 0; ; i++) {
                            if (CommonUtils.isEmpty(PushActions.getActionValue("pa_type_tp", i, extras))) {
                                break;
                            }

                            PushActions.addAction(context, builder, extras, i);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtils.errorWithThrowable(PushActions.TAG, context.getString(R.string.RECEIVER_ACTIONS_FAILED), e);
                }

                // set color for notification
                int color;
                if (extras != null && extras.containsKey("ac_color")) {
                    LoggerUtils.debug(PushUtils.TAG,
                            "Using accent color for notification from extras bundle");
                    // A malformed or null "ac_color" is logged and the notification gets no color.
                    try {
                        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name.
                        // Example: "#FF0000" gives 0xFFFF0000.
                        color = Color.parseColor(extras.getString("ac_color"));
                        builder.setColor(color);
                    } catch (Exception e) {
                        LoggerUtils.errorWithThrowable(PushUtils.TAG, "Failed to parse accent color from notificationExtras", e);
                    }
                } else {
                    LoggerUtils.debug(PushUtils.TAG,
                            "Using default accent color for notification");
                    // look the color up in the cache, the preferences, then the app resources
                    String colorKey = pushConfig.context.getString(R.string.KEY_VARIABLE_PUSH_ACCENT_COLOR);
                    Integer configuredColor;
                    // The preference value is read only when the key exists, so its 0 default is
                    // never the result of that branch. The resource lookup uses the key string
                    // itself as the resource name. A miss there is not cached, so it is repeated
                    // for every message until a value is found.
                    if (pushConfig.cache.containsKey(colorKey)) {
                        configuredColor = (Integer) pushConfig.cache.get(colorKey);
                    } else if (pushConfig.runtimeConfig.preferences.contains(colorKey)) {
                        configuredColor = pushConfig.runtimeConfig.preferences.getInt(colorKey, 0);
                        pushConfig.cache.put(colorKey, configuredColor);
                        LoggerUtils.debug(PreferenceStore.TAG,
                                pushConfig.appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_FROM_PREFERENCES, colorKey, String.valueOf(configuredColor)));
                    } else {
                        if (colorKey != null) {
                            try {
                                int identifier = pushConfig.appContext.getResources()
                                        .getIdentifier(colorKey, pushConfig.appContext.getString(R.string.RESOURCE_TYPE_COLOR),
                                                pushConfig.appContext.getPackageName());
                                // getIdentifier returns 0 when no color resource of that name
                                // exists in the app package.
                                if (identifier != 0) {
                                    configuredColor = pushConfig.appContext.getResources().getColor(identifier);
                                } else {
                                    LoggerUtils.debug(PreferenceStore.TAG,
                                            pushConfig.appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_RESOURCE_NOT_FOUND, colorKey));
                                    configuredColor = null;
                                }
                            } catch (Exception e) {
                                LoggerUtils.warn(PreferenceStore.TAG,
                                        pushConfig.appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_RESOURCE_FAILED, colorKey, e.toString()));
                                configuredColor = null;
                            }
                        } else {
                            configuredColor = null;
                        }
                        if (configuredColor != null) {
                            pushConfig.cache.put(colorKey, configuredColor);
                            LoggerUtils.debug(PreferenceStore.TAG,
                                    pushConfig.appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_FROM_RESOURCES, colorKey, String.valueOf(configuredColor)));
                        }
                    }
                    if (configuredColor != null) {
                        LoggerUtils.debug(PushConfig.LOG_TAG, pushConfig.context.getString(R.string.PUSH_CONFIG_CONFIGURED_ACCENT_COLOR));
                        color = configuredColor;
                    } else {
                        // With nothing configured, the default is 0. That equals
                        // NotificationCompat.COLOR_DEFAULT, so the system's own accent color is
                        // used.
                        color = pushConfig.getInt(0,
                                pushConfig.context.getString(
                                        R.string.KEY_VARIABLE_PUSH_ACCENT_COLOR));
                    }
                    builder.setColor(color);
                }

                // set category
                if (extras != null && extras.containsKey("p_ct")) {
                    LoggerUtils.debug(PushUtils.TAG,
                            "Setting category for notification");
                    // The value is passed through unchecked, for example "msg", which is the
                    // message category.
                    builder.setCategory(extras.getString("p_ct"));
                } else {
                    LoggerUtils.debug(PushUtils.TAG,
                            "Category not present in notification extras. Not setting category for notification.");
                }

                // set visibility on lock screen
                if (extras != null && extras.containsKey("p_vs")) {
                    try {
                        // "p_vs" must be a decimal string equal to one of NotificationCompat's
                        // visibility values: -1 secret, 0 private, 1 public. Example: "2" only
                        // logs a warning, and a non-number is caught and logged. In both cases the
                        // notification keeps its default visibility.
                        int visibility = Integer.parseInt(extras.getString("p_vs"));
                        if (visibility != NotificationCompat.VISIBILITY_SECRET && visibility != NotificationCompat.VISIBILITY_PRIVATE
                                && visibility != NotificationCompat.VISIBILITY_PUBLIC) {
                            LoggerUtils.warn(PushUtils.TAG,
                                    "Received invalid notification visibility " + visibility);
                        } else {
                            LoggerUtils.debug(PushUtils.TAG,
                                    "Setting visibility for notification");
                            builder.setVisibility(visibility);
                        }
                    } catch (Exception e) {
                        LoggerUtils.errorWithThrowable(PushUtils.TAG,
                                "Failed to parse visibility from notificationExtras",
                                e);
                    }
                }

                // set badge number

                String badge;
                // The badge count is set only on O and later. A non-empty "pn_bc" such as "5"
                // gives setNumber(5), while a non-number is logged and no count is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && extras != null) {
                    badge = extras.getString("pn_bc", null);
                    if (!CommonUtils.isEmpty(badge)) {
                        try {
                            builder.setNumber(
                                    Integer.parseInt(badge));
                        } catch (NumberFormatException e) {
                            LoggerUtils.errorWithThrowable(PushUtils.TAG,
                                    "Caught exception while setting number on notification.", e);
                        }
                    }
                }


                // finally we are ready to issue the fully built notification
                notificationManager.notify(PushUtils.NOTIFICATION_TAG, notificationId, builder.build());
            }

            /*
                Callback for the received push message
             */
            try {
                // Runs after both the deleted-messages report and a posted notification, with the
                // intent's original extras, which may be null. A failure in the callback is only
                // logged.
                PushUtils.onNotificationReceived(context, intent.getExtras());
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(PushUtils.TAG,
                        context.getString(R.string.UTILS_RECEIVED_CALLBACK_FAILED), e);
            }
        } else {
            // Only cancels when "nid" is present. The fixed tag is the one notifications are
            // posted under (PushUtils.NOTIFICATION_TAG).
            if ("io.zalvitra.action.CANCEL_NOTIFICATION".equals(action)) {
                try {
                    if (intent.hasExtra("nid")) {
                        // "nid" must be stored as an int extra. Stored any other way, getIntExtra
                        // returns -1 and the cancel targets id -1.
                        int notificationId = intent.getIntExtra("nid", -1);
                        LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_CANCEL_NOTIFICATION, String.valueOf(notificationId)));
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel(PushUtils.NOTIFICATION_TAG, notificationId);
                    }
                } catch (Exception e) {
                    LoggerUtils.errorWithThrowable(PushUtils.TAG, context.getString(R.string.UTILS_CANCEL_NOTIFICATION_FAILED), e);
                }
            } else if ("io.zalvitra.action.PUSH_ACTION_CLICKED".equals(action)) {
                // handle a click on one of the notification's action buttons
                try {
                    // Button clicks: an empty type only alerts. "pa_uri" and "pa_open" cancel the
                    // notification and broadcast the opened event, while "pa_none" only cancels.
                    // Any other type alerts and changes nothing.
                    String actionType = intent.getStringExtra("push_action_type");
                    if (CommonUtils.isEmpty(actionType)) {
                        LoggerUtils.alert(PushActions.TAG, context.getString(R.string.RECEIVER_ACTION_CLICK_NO_TYPE));
                    } else {
                        // A missing "nid" gives -1, so the cancel below targets the notification
                        // posted with the fallback id -1.
                        int notificationId = intent.getIntExtra("nid", -1);
                        intent.getStringExtra("cid");
                        intent.getStringExtra("push_action_id");
                        Zalvitra.getInstance(); // the SDK is made ready before the click is handled
                        if (actionType.equals("pa_uri") || actionType.equals("pa_open")) {
                            PushUtils.cancelNotification(context, notificationId);
                            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                            // For "pa_uri", "deep_link" is the button's "push_action_uri", set only
                            // when present. Every other case removes any existing "deep_link".
                            if (actionType.equals("pa_uri") && intent.getExtras().containsKey("push_action_uri")) {
                                intent.putExtra("deep_link", intent.getStringExtra("push_action_uri"));
                                // The webview flag is copied only together with a
                                // "push_action_uri". For "pa_open" it is never copied.
                                if (intent.getExtras().containsKey("push_action_use_webview")) {
                                    intent.putExtra("push_use_webview",
                                            intent.getStringExtra("push_action_use_webview"));
                                }
                            } else {
                                intent.removeExtra("deep_link");
                            }
                            LoggerUtils.debug(PushUtils.TAG, context.getString(R.string.UTILS_OPENED_EVENT));
                            // The extras are read after the edits above, so the opened event
                            // carries the "deep_link" set or removed here.
                            PushUtils.broadcastEvent(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
                            // The return keeps a handled type from reaching the unknown-type alert
                            // below.
                            return;
                        }
                        if (actionType.equals("pa_none")) {
                            PushUtils.cancelNotification(context, notificationId);
                            return;
                        }
                        LoggerUtils.alert(PushActions.TAG, context.getString(R.string.RECEIVER_ACTION_CLICK_UNKNOWN_TYPE));
                    }
                } catch (Exception e) {
                    LoggerUtils.errorWithThrowable(PushActions.TAG, context.getString(R.string.RECEIVER_ACTION_CLICK_FAILED), e);
                }
            } else if ("io.zalvitra.action.PUSH_CLICKED".equals(action)) {
                // The pre-Android-12 body tap, created with this action when the notification was
                // built, is handed entirely to PushUtils.
                PushUtils.handleNotificationClicked(context, intent);
            } else if ("io.zalvitra.action.PUSH_DELETED".equals(action)) {

                try {
                    LoggerUtils.debug(PushUtils.TAG,
                            context
                                    .getString(R.string.UTILS_NOTIFICATION_DELETED));
                    // The dismissal goes to the SDK instance first. If that throws, the deleted
                    // event is not broadcast and the error is only logged.
                    Zalvitra.getInstance().handlePushDeleted(intent);
                    PushUtils.broadcastEvent(context,
                            ".intent.PUSH_NOTIFICATION_DELETED",
                            intent.getExtras());
                } catch (Exception e) {
                    LoggerUtils.errorWithThrowable(PushUtils.TAG,
                            context
                                    .getString(R.string.UTILS_NOTIFICATION_DELETED_FAILED), e);
                }
            } else {
                // Any other action, including a null one, is only reported through an alert and
                // changes nothing.
                LoggerUtils.alert(logTag, context
                        .getString(R.string.RECEIVER_UNKNOWN_ACTION));
            }
        }

    }

}
