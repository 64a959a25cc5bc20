/*
 * Shows and hides one in-app message as an AlertDialog. Callers set the public fields first:
 * inAppMessage and state must be non-null before show. show builds the dialog on the UI thread and
 * records it in state. dismiss closes whatever dialog that state holds.
 */
package sdk.message.core.internal.inapp.lifecycle;

import android.app.Activity;
import android.app.AlertDialog;

import io.zalvitra.message.csap.inappmessage.model.InAppMessage;
import io.zalvitra.message.csap.inappmessage.model.MessageButton;

import sdk.message.core.internal.inapp.InAppMessageState;

/**
 * Shows the in-app message Zalvitra.displayInAppMessage hands over, as a dialog on the activity:
 * its title, body and buttons; a button closes it.
 */
public class InAppLifecycleCallbacks {
    /**
     * Holder class, so the single instance is created on the first access to InstanceHolder.
     * Java's class initialisation makes that creation thread-safe.
     */
    public static class InstanceHolder {
        public static final InAppLifecycleCallbacks instance = new InAppLifecycleCallbacks();
    }

    public Activity activity;
    public InAppMessage inAppMessage;
    public String campaignId;
    public String messageId;
    public InAppMessageState state;

    public void show(Activity activity) {
        // The fields are copied into locals so that the posted runnable uses the message and state
        // current at the time of the call, even if they change before it runs.
        InAppMessage message = inAppMessage;
        InAppMessageState shown = state;
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (message.getTitle() != null) builder.setTitle(message.getTitle().getText());
            if (message.getBody() != null) builder.setMessage(message.getBody().getText());
            MessageButton positive = message.getPositiveButton();
            // A null listener still closes the dialog on click, because AlertDialog dismisses
            // itself after a button press.
            if (positive != null) builder.setPositiveButton(positive.getText(), null);
            MessageButton negative = message.getNegativeButton();
            if (negative != null) builder.setNegativeButton(negative.getText(), null);
            shown.dialog = builder.show();
        });
    }

    public void dismiss(Activity activity) {
        InAppMessageState shown = state;
        activity.runOnUiThread(() -> {
            if (shown != null && shown.dialog != null) shown.dialog.dismiss();
        });
        // The field is cleared at once, while the dialog itself closes later on the UI thread.
        this.activity = null;
    }
}
