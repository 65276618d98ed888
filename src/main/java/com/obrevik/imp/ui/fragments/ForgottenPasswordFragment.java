/*
 * Lets a user ask for a new password by entering an email address. Pressing Enter in the email
 * field triggers the button, and the button sends the field's text to the API's forgotten_password
 * call. On success a dialog confirms the request, and its OK button leaves the screen through the
 * activity's back handling.
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.managers.ApiManager;

public class ForgottenPasswordFragment extends Fragment implements View.OnKeyListener, View.OnClickListener {

    /**
     * Both views are assigned in initView, so they are null until onCreateView has run.
     */
    Button btnNewPassword;
    EditText etEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnNewPassword = (Button) view.findViewById(R.id.btnNewPassword);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        btnNewPassword.setOnClickListener(this);
        etEmail.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up, but the click fires only on ACTION_UP, so
        // one press sends one request; other keys return false and keep their default handling.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) btnNewPassword.callOnClick();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
        IObreVikApi api = ApiManager.getObreVikApi();
        // The email text is sent exactly as typed, wrapped in ClientTokenParamModel; only a
        // successful response leads to the confirmation dialog.
        api.forgotten_password(new ClientTokenParamModel(etEmail.getText().toString()),
                new CallbackBase<RegisterModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_please_wait), true) {
                    @Override
                    public void onSuccess(RegisterModel registerModel) {
                        showDialog();
                    }
                });
    }

    /**
     * Pressing OK calls the activity's onBackPressed, which moves the user back from this screen.
     */
    private void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_title_warning);
        builder.setMessage(R.string.alert_message_forgot_password_success);
        builder.setNegativeButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().onBackPressed();
            }
        }).show();
    }
}
