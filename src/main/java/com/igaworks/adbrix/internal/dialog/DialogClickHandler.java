/*
 * Handles button clicks on the intro screen's dialogs, with kind choosing the action. The action
 * either ends the app, continues to the next screen, or saves a choice to the activity's
 * preferences before resuming startup through postOnCreate.
 */
package com.igaworks.adbrix.internal.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.igaworks.adbrix.internal.push.PushSettings;
import com.calvirio.kr.IntroActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final IntroActivity activity;
    public final int kind;

    public DialogClickHandler(IntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        IntroActivity introActivity = this.activity;
        switch (this.kind) {
            case 0:
                introActivity.finish();
                // Ends the process with a nonzero status after finishing the activity. Kind 2 only
                // dismisses the dialog and exits with status 0.
                System.exit(-1);
                return;
            case 1:
                introActivity.startActivity();
                return;
            case 2:
                dialog.dismiss();
                System.exit(0);
                return;
            case 3:
                // Kinds 3 and 4 run the same steps and differ only in the advertising push value.
                // Both set the same confirmation flag to true and save it with apply before
                // startup continues.
                SharedPreferences.Editor declineEdit = introActivity.prefs.edit();
                declineEdit.putBoolean("push.confirm.202208", true);
                declineEdit.apply();
                PushSettings.INSTANCE.setAdvPush(Boolean.FALSE);
                introActivity.postOnCreate();
                return;
            case 4:
                SharedPreferences.Editor acceptEdit = introActivity.prefs.edit();
                acceptEdit.putBoolean("push.confirm.202208", true);
                acceptEdit.apply();
                PushSettings.INSTANCE.setAdvPush(Boolean.TRUE);
                introActivity.postOnCreate();
                return;
            case 5:
                // Kinds 5 and 6 accept a null dialog and skip the dismiss in that case.
                if (dialog != null) {
                    dialog.dismiss();
                }
                introActivity.finish();
                return;
            case 6:
                if (dialog != null) {
                    dialog.dismiss();
                }
                introActivity.startActivity();
                return;
            default:
                // Every kind outside 0 to 6 lands here: it stores the allow.cellula flag and then
                // continues exactly like kind 1.
                introActivity.prefs.edit().putBoolean("allow.cellula", true).apply();
                introActivity.startActivity();
                return;
        }
    }
}
