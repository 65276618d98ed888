/*
 * Warns about missing data with an alert shown as soon as it is constructed.
 */
package com.obrevik.imp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.obrevik.imp.R;

public class MissingDataDialog extends AlertDialog {

	public MissingDataDialog(Context context, String message) {
		super(context);

		// The alert shown is the one the builder makes and shows, with the given text placed into
		// the missing-statement format string.
		AlertDialog.Builder builder = new Builder(new ContextThemeWrapper(context, R.style.AppTheme));
		builder.setTitle(R.string.alert_title_warning);
		builder.setMessage(String.format(context.getResources().getString(R.string.alert_message_missing_statement), message));
		builder.setPositiveButton(R.string.alert_button_ok, null);
		builder.create();
		builder.show();
	}
}
