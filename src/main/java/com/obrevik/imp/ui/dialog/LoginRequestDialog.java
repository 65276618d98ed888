/*
 * Dialog, shown as soon as it is constructed, that offers to open the login screen. Cancel simply
 * closes it.
 */
package com.obrevik.imp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.util.ActivityName;

/**
 * Tells the user that the action needs a login and offers the login screen. The constructor shows
 * the dialog.
 */
public class LoginRequestDialog extends AlertDialog {

    public LoginRequestDialog(final Context context) {
        super(context);

        AlertDialog.Builder builder = new Builder(new ContextThemeWrapper(context, R.style.AppTheme));
        builder.setTitle(R.string.alert_title_warning);
        builder.setMessage(R.string.alert_message_login_required);
        builder.setPositiveButton(R.string.menuitem_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the login activity without waiting for a result. Callers such as
                // PayActivity re-check the login themselves, for example in onStart.
                context.startActivity(UIManager.getIntentForSingleTopActivity(ActivityName.LOGIN_ACTIVITY));
            }
        });
        // Cancel only dismisses the dialog; the caller's action stays unfinished.
        builder.setNegativeButton(R.string.alert_button_cancel, null);
        builder.show();
    }
}
