package com.igaworks.adbrix.internal.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.os.StrictMode;

/**
 * Wrappers for API 26+ calls. Callers must check the SDK level before calling, or class
 * verification fails on older devices.
 */
public abstract class OreoCompat
{
    public static NotificationChannel getGmsChannel(NotificationManager notificationManager)
    {
        final NotificationChannel notificationChannel = notificationManager.getNotificationChannel( "com.google.android.gms.availability" );
        return notificationChannel;
    }
    public static NotificationChannel createGmsChannel(String str)
    {
        // Importance 4 is IMPORTANCE_HIGH.
        return new NotificationChannel( "com.google.android.gms.availability" ,str , 4);
    }
    public static void setStorageNotLow(JobInfo.Builder builder, boolean z)
    {
        final JobInfo.Builder builder2 = builder.setRequiresStorageNotLow( z );
    }
    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager)
    {
        final NotificationChannel notificationChannel = notificationManager.getNotificationChannel( "fcm_fallback_notification_channel" );
        return notificationChannel;
    }
    public static NotificationChannel createFallbackChannel(String str)
    {
        // Importance 3 is IMPORTANCE_DEFAULT, a lower priority than the availability channel.
        return new NotificationChannel( "fcm_fallback_notification_channel" ,str , 3);
    }
    public static void setBatteryNotLow(JobInfo.Builder builder, boolean z)
    {
        final JobInfo.Builder builder2 = builder.setRequiresBatteryNotLow( z );
    }
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder)
    {
        final StrictMode.ThreadPolicy.Builder build = builder.detectUnbufferedIo();
    }
}
