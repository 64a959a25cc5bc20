/*
 * Resolves a pending JavaScript alert or confirm from a dialog button. Code 1 cancels the
 * JsResult, and every other code confirms it, which releases the script that is waiting on the
 * dialog.
 */
package com.igaworks.adbrix.internal.dialog;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final JsResult result;

    public JsDialogListener(JsResult result, int action) {
        this.action = action;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                result.confirm();
                break;
            case 1:
                // For a confirm, cancelling makes confirm() return false in the page.
                result.cancel();
                break;
            default:
                result.confirm();
        }
    }
}
