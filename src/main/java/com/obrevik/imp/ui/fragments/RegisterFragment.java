/*
 * Creates a client account from an email and a confirmed password, then logs the new client in.
 * The email field is prefilled from the "email" argument. The register button, or Enter in the
 * confirm field, compares both password fields before anything is sent. A successful register call
 * starts login, which fetches a token, stores the credentials and token in ApiManager, loads the
 * nickname and starts push registration, while the main screen opens at once; email, password and
 * api are shared fields set in onClick and register and read later by login.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.gcm.GcmHelper;
import com.obrevik.imp.gcm.GcmListener;
import com.obrevik.imp.managers.ApiManager;

public class RegisterFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
    private Button btnRegister;
    private EditText etEmail, etPassword, etPasswordConfirm;

    /** Api interface to interact with the server. **/
    private IObreVikApi api;

    private String email, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        initView(view);
        setEmail();
        return view;
    }

    private void initView(View view) {
        btnRegister = (Button) view.findViewById(R.id.btnSignin);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPasswordConfirm = (EditText) view.findViewById(R.id.etPasswordConfirm);

        etPasswordConfirm.setOnKeyListener(this);
        btnRegister.setOnClickListener(this);
    }

    /**
     * getArguments must hold a non-null "email" entry, or equals throws; an empty string leaves
     * the field blank.
     */
    private void setEmail() {
        email = getArguments().getString("email");
        if (!email.equals(""))
            etEmail.setText(email);
    }

    private void register() {
        // api is assigned only here, and login reads it, so login works only after register has
        // run.
        api = ApiManager.getObreVikApi();

        api.register_client(new ClientTokenParamModel(email, password), new CallbackBase<RegisterModel>(getActivity(), getTargetFragment(),
                getResources().getString(R.string.alert_message_please_wait), true) {
            @Override
            public void onSuccess(RegisterModel registerModel) {
                // login only starts requests, so the toast and the main screen follow at once
                // without waiting for the token.
                RegisterFragment.this.login();
                ObjectTransferManager.putObject("login", true);

                Toast.makeText(RegisterFragment.this.getActivity(), R.string.alert_register_success, Toast.LENGTH_LONG).show();

                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                RegisterFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Exact string match; two empty fields also count as equal.
        if (etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
            // The email is read from the field at click time, so edits made after the prefill are
            // used.
            email = etEmail.getText().toString();
            password = etPassword.getText().toString();
            register();
        } else {
            // On a mismatch both password fields are cleared so the client has to retype them.
            etPassword.setText("");
            etPasswordConfirm.setText("");
            Toast.makeText(getActivity(), R.string.alert_password_mismatch, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exchanges email and password for a token, then requests the profile so the nickname can be
     * stored. The token, user name and password go into ApiManager once the token reply arrives.
     * The GCM callback is set before registration starts so that the result reaches it; a failure
     * only shows a short toast.
     */
    public void login() {
        // Opening the main screen closes this one, often before the token arrives: the replies use this activity.
        final Activity activity = getActivity();
        api.get_token(new ClientTokenParamModel(email, password), new CallbackBase<ClientTokenModel>(activity, getTargetFragment(),
                getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(ClientTokenModel data) {
                api.get_client_profile(new ClientProfileParamModel(), new CallbackBase<ClientProfileModel>(activity,
                        RegisterFragment.this.getTargetFragment(),
                        activity.getString(R.string.alert_message_loading), true) {
                    @Override
                    public void onSuccess(ClientProfileModel clientProfileModel) {

                        ApiManager.setNickName(clientProfileModel.getNickname());
                    }
                });

                ApiManager.getApiConfiguration().setUserToken(data.getToken());
                ApiManager.setUserName(email);
                ApiManager.setPassword(password);

                GcmHelper.setCallback(new GcmListener() {
                    @Override
                    public void onGcmRegistrationFinished(boolean success) {

                        if (!success) {
                            Toast.makeText(activity, activity.getString(R.string.alert_gcm_general_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                GcmHelper.startGcmRegistration(activity);
            }
        });
    }

    /**
     * Enter on the confirm field acts as the register button. Both key-down and key-up are
     * consumed, so the field never handles Enter itself, but the click fires only on key-up, once
     * per press.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) btnRegister.callOnClick();
            handled = true;
        }
        return handled;
    }
}
