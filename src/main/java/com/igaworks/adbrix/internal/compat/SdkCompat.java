/*
 * Wraps single calls to newer platform APIs: allowing background activity starts in a
 * PendingIntent's options, building a Gainmap from a bitmap, and constructing a DeletionRequest
 * builder that is then discarded. The two noOp methods have empty bodies.
 */
package com.igaworks.adbrix.internal.compat;

import android.adservices.measurement.DeletionRequest;
import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.graphics.Gainmap;

public abstract class SdkCompat
{
    public static ActivityOptions setBackgroundActivityStartMode(ActivityOptions activityOptions)
    {
        return activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
    public static void newDeletionRequestBuilder()
    {
        new DeletionRequest.Builder();
    }
    public static void noOpOne()
    {
    }
    public static void noOpTwo()
    {
    }
    public static Gainmap createGainmap(Bitmap bitmap)
    {
        return new Gainmap(bitmap);
    }
}
