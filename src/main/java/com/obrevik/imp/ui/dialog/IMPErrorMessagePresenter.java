/*
 * Shows error messages as a themed warning alert with an OK button, for the UIManager
 * error-message hook.
 */
package com.obrevik.imp.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;

public class IMPErrorMessagePresenter implements UIManager.ErrorMessagePresenter {
	@Override
	public void ShowErrorMessage(Activity activity, String message) {
		// A null activity shows nothing.
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
			builder.setTitle(R.string.alert_title_warning);
			builder.setMessage(message);
			// A null listener means OK only closes the alert.
			builder.setPositiveButton(R.string.alert_button_ok, null);
			// Any exception from show is logged at debug level and dropped, so showing an error
			// never throws here.
			try {
				builder.show();
			} catch (Exception e) {
				Log.d("Exception","Alert dialog builder");
			}
		}
	}
}
