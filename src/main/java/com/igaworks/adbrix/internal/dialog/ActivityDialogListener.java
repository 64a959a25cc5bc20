/*
 * Click handler for the activity's dialogs. The action code fixed at construction picks what a
 * press does: set the ad-notification-denied flag through DeviceUtil, close the activity, open a
 * system settings screen, or clear the saved cellular consent and call App.exitApp.
 */
package com.igaworks.adbrix.internal.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.calvirio.kr.App;
import com.calvirio.kr.WebActivity;

public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WebActivity activity;

    public ActivityDialogListener(WebActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Codes 0 to 4 each have a case. Any other code takes the default branch, so an unknown
        // code ends in App.exitApp.
        switch (action) {
            case 0:
                DeviceUtil.setAdNotificationDenied(true);
                break;
            case 1:
                dialog.dismiss();
                activity.finish();
                break;
            case 2:
                dialog.dismiss();
                Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                activity.startActivity(intent);
                // The activity is finished after the settings screen is launched, so it is not
                // shown again on return.
                activity.finish();
                break;
            case 3:
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
            case 4:
                activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                break;
            default:
                dialog.dismiss();
                // The allow.cellula key that UrlLoadDialogListener stores as true is removed
                // before exiting, so it is absent on the next read.
                activity.prefs.edit().remove("allow.cellula").apply();
                App.exitApp(activity);
        }
    }
}
