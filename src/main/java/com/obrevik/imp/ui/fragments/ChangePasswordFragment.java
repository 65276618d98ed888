/*
 * Changes the client's password after the new password has been typed twice. When both entries
 * match, the old and new passwords go to edit_client_profile; on success the new password is
 * stored through ApiManager and the screen closes. On failure or mismatch the affected fields are
 * cleared. Pressing Enter in the confirm field triggers the same click handler.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.managers.ApiManager;

import java.util.List;

public class ChangePasswordFragment extends Fragment implements View.OnKeyListener, View.OnClickListener {

    Button btnChangePassword;
    EditText etOldPassword, etNewPassword, etNewPasswordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initView(view);

        return view;
    }

    private void initView(View view) {
        etOldPassword = (EditText) view.findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
        etNewPasswordConfirm = (EditText) view.findViewById(R.id.etNewPasswordConfirm);
        btnChangePassword = (Button) view.findViewById(R.id.btnNewPassword);
        btnChangePassword.setOnClickListener(this);
        etNewPasswordConfirm.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two new-password fields are compared here.
        if(etNewPassword.getText().toString().equals(etNewPasswordConfirm.getText().toString())) {
            ApiManager.getObreVikApi().edit_client_profile(new ClientProfileParamModel(etOldPassword.getText().toString(), etNewPassword.getText().toString()), new CallbackBase<ClientProfileModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_please_wait), true) {
                @Override
                public void onSuccess(ClientProfileModel o) {
                    // The stored password is updated only after the request succeeds, so
                    // ApiManager keeps the old one if it fails.
                    ApiManager.setPassword(etNewPassword.getText().toString());
                    Toast.makeText(getActivity(), R.string.alert_success_password_change, Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }

                @Override
                public void onFailed(int errorCode, List params) {
                    // The base class handles the error first; then all three fields are cleared so
                    // the user retypes everything.
                    super.onFailed(errorCode, params);
                    etOldPassword.setText("");
                    etNewPassword.setText("");
                    etNewPasswordConfirm.setText("");
                }
            });

        }else {
            // On mismatch the old password is kept and only the two new fields are cleared.
            etNewPassword.setText("");
            etNewPasswordConfirm.setText("");
            Toast.makeText(getActivity(), R.string.alert_password_mismatch, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter and numpad Enter are consumed on both key down and key up so the field does not
        // handle them itself, but the click fires only on key up, once per press. Other keys
        // return false and reach the field as usual.
        boolean consumed = false;

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) btnChangePassword.callOnClick();
                consumed = true;

                break;
        }

        return consumed;
    }
}
