/*
 * Confirmation dialog built and shown entirely by its constructor. Choosing yes finishes the given
 * activity, and choosing no simply closes the dialog.
 */
package com.obrevik.imp.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.obrevik.imp.R;

/**
 * Asks whether to leave the app; "yes" finishes the activity. The constructor shows the dialog.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Activity activity) {
        super(activity);

        // The ContextThemeWrapper applies R.style.AppTheme to the dialog, whatever theme the
        // activity itself uses.
        AlertDialog.Builder builder = new Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        builder.setTitle(R.string.alert_title_warning);
        builder.setMessage(R.string.alert_message_exit);
        builder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes only this activity; any activities beneath it on the task stay.
                activity.finish();
            }
        });
        // A null listener means "no" just dismisses the dialog.
        builder.setNegativeButton(R.string.alert_button_no, null);
        builder.show();
    }
}
