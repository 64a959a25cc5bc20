/*
 * Static helpers that pass single calls through to the platform notification, job and strict-mode
 * APIs. Both channels are read and created by fixed IDs. Each getter returns whatever the
 * NotificationManager holds under that ID. Each creator builds a new channel object that the
 * caller must still register before it takes effect.
 */
package com.igaworks.adbrix.internal.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.os.StrictMode;

public abstract class OreoCompat
{
    public static NotificationChannel getGmsChannel(NotificationManager notificationManager)
    {
        return notificationManager.getNotificationChannel( "com.google.android.gms.availability" );
    }
    public static NotificationChannel createGmsChannel(String name)
    {
        // Built at high importance; the caller supplies the visible name, while the ID stays fixed
        // so later lookups by getGmsChannel find it.
        return new NotificationChannel( "com.google.android.gms.availability" ,name , NotificationManager.IMPORTANCE_HIGH);
    }
    public static void setStorageNotLow(JobInfo.Builder builder, boolean required)
    {
        // When required is true, the job waits until the device leaves its low-storage state.
        builder.setRequiresStorageNotLow( required );
    }
    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager)
    {
        return notificationManager.getNotificationChannel( "fcm_fallback_notification_channel" );
    }
    public static NotificationChannel createFallbackChannel(String name)
    {
        // A lower priority than the availability channel.
        return new NotificationChannel( "fcm_fallback_notification_channel" ,name , NotificationManager.IMPORTANCE_DEFAULT);
    }
    public static void setBatteryNotLow(JobInfo.Builder builder, boolean required)
    {
        // When required is true, the job waits until the device leaves its low-battery state.
        builder.setRequiresBatteryNotLow( required );
    }
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder)
    {
        // Makes the thread policy flag unbuffered I/O, which then shows up as a strict-mode
        // violation.
        builder.detectUnbufferedIo();
    }
}
