package com.igaworks.adbrix.internal.J3;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.igaworks.adbrix.internal.notification.CustomViewStyle;
import com.igaworks.adbrix.internal.notification.LongTextStyle;
import com.igaworks.adbrix.internal.notification.NotificationBuilder;
import com.calvirio.kr.MyFirebaseMessagingService;
import com.calvirio.kr.R;

public final class NotificationImageTarget extends CustomTarget {
    public final RemoteViews collapsedView;
    public final RemoteViews expandedView;
    public final Context context;
    public final String channelId;
    public final Uri sound;
    public final PendingIntent contentIntent;
    public final String title;
    public final String message;
    public final NotificationManager notificationManager;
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

    @Override
    public final void onLoadCleared(Drawable drawable) {
        NotificationBuilder builder = new NotificationBuilder(this.context, this.channelId);
        builder.notification.icon = R.drawable.icon_statusbar_120;
        builder.contentTitle = NotificationBuilder.limitLength(this.title);
        String text = this.message;
        builder.contentText = NotificationBuilder.limitLength(text);
        LongTextStyle style = new LongTextStyle();
        style.bigText = NotificationBuilder.limitLength(text);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setSound(this.sound);
        builder.visibility = 1;
        builder.priority = 0;
        builder.contentIntent = this.contentIntent;
        MyFirebaseMessagingService.runNotification(this.context, this.notificationManager, builder, this.notificationId);
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        NotificationBuilder builder = new NotificationBuilder(this.context, this.channelId);
        builder.notification.icon = R.drawable.icon_statusbar_120;
        builder.contentTitle = NotificationBuilder.limitLength(this.title);
        String text = this.message;
        builder.contentText = NotificationBuilder.limitLength(text);
        LongTextStyle style = new LongTextStyle();
        style.bigText = NotificationBuilder.limitLength(text);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setSound(this.sound);
        builder.visibility = 1;
        builder.priority = 0;
        builder.contentIntent = this.contentIntent;
        MyFirebaseMessagingService.runNotification(this.context, this.notificationManager, builder, this.notificationId);
    }

    @Override
    public final void onResourceReady(Object obj, Transition transition) {
        Bitmap bitmap = (Bitmap) obj;
        RemoteViews expandedView = this.expandedView;
        RemoteViews collapsedView = this.collapsedView;
        try {
            collapsedView.setImageViewBitmap(R.id.img_thumb, bitmap);
            expandedView.setImageViewBitmap(R.id.img_big, bitmap);
        } catch (Exception ignored) {
        }
        NotificationBuilder builder = new NotificationBuilder(this.context, this.channelId);
        builder.notification.icon = R.drawable.icon_statusbar_120;
        builder.setAutoCancel(true);
        builder.setSound(this.sound);
        builder.visibility = 1;
        builder.priority = 0;
        builder.contentIntent = this.contentIntent;
        builder.contentView = collapsedView;
        builder.bigContentView = expandedView;
        builder.setStyle(new CustomViewStyle());
        builder.contentTitle = NotificationBuilder.limitLength(this.title);
        builder.contentText = NotificationBuilder.limitLength(this.message);
        MyFirebaseMessagingService.runNotification(this.context, this.notificationManager, builder, this.notificationId);
    }
}
