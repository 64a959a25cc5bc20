package sdk.message.core.internal.inapp;

import android.app.Dialog;

/** The state of one in-app message on screen: the dialog showing it. */
public class InAppMessageState {
    /**
     * Set on the UI thread once the dialog shows. It stays null until then.
     */
    public Dialog dialog;
}
