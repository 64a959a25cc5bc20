/*
 * Glide target that finishes a push notification once its image load settles. When the bitmap
 * arrives, it goes into the collapsed and expanded custom views, and the notification shows those
 * views under a decorated custom-view style. When the load fails or is cleared, a text-only
 * big-text notification with the same title, message, sound and tap intent is built instead. Every
 * path hands its builder to MyFirebaseMessagingService.runNotification with the same manager and
 * notification id.
 */
package com.igaworks.adbrix.internal.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.core.app.NotificationCompat;
import com.calvirio.kr.MyFirebaseMessagingService;
import com.calvirio.kr.R;

public final class NotificationImageTarget extends CustomTarget {
    /**
     * These are the custom layouts for the collapsed and expanded states. Only onResourceReady
     * puts an image into them and attaches them to the notification.
     */
    public final RemoteViews collapsedView;
    public final RemoteViews expandedView;
    public final Context context;
    public final String channelId;
    public final Uri sound;
    public final PendingIntent contentIntent;
    public final String title;
    public final String message;
    public final NotificationManager notificationManager;
    /**
     * Each of the three callbacks passes this id, so whichever callback runs posts under the same
     * id.
     */
    public final int notificationId;

    public NotificationImageTarget(RemoteViews collapsedView, RemoteViews expandedView, Context context, String channelId, Uri sound, PendingIntent contentIntent, String title, String message, NotificationManager notificationManager, int notificationId) {
        this.collapsedView = collapsedView;
        this.expandedView = expandedView;
        this.context = context;
        this.channelId = channelId;
        this.sound = sound;
        this.contentIntent = contentIntent;
        this.title = title;
        this.message = message;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
    }

    /**
     * Clearing the load before an image arrives still produces the text-only notification, not
     * nothing.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.channelId);
        builder.setSmallIcon(R.drawable.icon_statusbar_120);
        builder.setContentTitle(this.title);
        String text = this.message;
        builder.setContentText(text);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // Without an image, big-text style lets the whole message show when expanded instead of
        // being cut to one line.
        style.bigText(text);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setSound(this.sound);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(this.contentIntent);
        MyFirebaseMessagingService.runNotification(this.context, this.notificationManager, builder, this.notificationId);
    }

    /**
     * Builds the same text-only notification as onLoadCleared, so a failed download still notifies
     * the user.
     */
    @Override
    public final void onLoadFailed(Drawable drawable) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.channelId);
        builder.setSmallIcon(R.drawable.icon_statusbar_120);
        builder.setContentTitle(this.title);
        String text = this.message;
        builder.setContentText(text);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setSound(this.sound);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(this.contentIntent);
        MyFirebaseMessagingService.runNotification(this.context, this.notificationManager, builder, this.notificationId);
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        // The cast assumes the Glide request was built to load a Bitmap.
        Bitmap bitmap = (Bitmap) resource;
        RemoteViews expandedView = this.expandedView;
        RemoteViews collapsedView = this.collapsedView;
        // Failures while setting the bitmaps are swallowed, so the notification is still posted,
        // possibly without the image.
        try {
            collapsedView.setImageViewBitmap(R.id.img_thumb, bitmap);
            expandedView.setImageViewBitmap(R.id.img_big, bitmap);
        } catch (Exception ignored) {
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.channelId);
        builder.setSmallIcon(R.drawable.icon_statusbar_120);
        builder.setAutoCancel(true);
        builder.setSound(this.sound);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(this.contentIntent);
        builder.setCustomContentView(collapsedView);
        builder.setCustomBigContentView(expandedView);
        // DecoratedCustomViewStyle places the custom views inside the standard system frame, so
        // the small icon and header still appear.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setContentTitle(this.title);
        builder.setContentText(this.message);
        MyFirebaseMessagingService.runNotification(this.context, this.notificationManager, builder, this.notificationId);
    }
}
