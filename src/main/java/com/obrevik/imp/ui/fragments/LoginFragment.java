/*
 * Handles sign-in with email and password and links to the forgotten-password and register
 * screens. On a tap or Enter, the typed values go to login, which requests a token. On success it
 * stores the token and credentials, then calls ready, which starts a ticket download, sets a
 * "login" flag and finishes the activity. After ready returns, the same success handler requests
 * the profile to store the nickname and starts GCM registration. Those later calls therefore run
 * after finish() has already been requested.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.gcm.GcmHelper;
import com.obrevik.imp.gcm.GcmListener;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.view.Utils;

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
    private EditText etEmail;
    private EditText etPassword;
    private Button btnSignin;
    /**
     * Captured on each sign-in tap and read again inside login's callback, so they hold the values
     * typed at the moment of the tap.
     */
    private String email;
    private String password;

    private IObreVikApi api = ApiManager.getObreVikApi();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnSignin = (Button) view.findViewById(R.id.btnSignin);
        TextView tvForgottenPassword = (TextView) view.findViewById(R.id.tvForgottenPassword);
        TextView tvRegister = (TextView) view.findViewById(R.id.tvRegister);

        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPassword.setOnKeyListener(this);

        btnSignin.setOnClickListener(this);
        tvForgottenPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    /**
     * The token is stored first, ahead of the ticket, profile and GCM steps that follow in this
     * handler. The profile request goes through LoginFragment.this because this inside the
     * callback is the anonymous CallbackBase.
     */
    private void login() {
        api.get_token(new ClientTokenParamModel(email, password), new CallbackBase<ClientTokenModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(ClientTokenModel clientTokenModel) {
                ApiManager.getApiConfiguration().setUserToken(clientTokenModel.getToken());
                ApiManager.setUserName(email);
                ApiManager.setPassword(password);

                LoginFragment.this.ready();
                api.get_client_profile(new ClientProfileParamModel(), new CallbackBase<ClientProfileModel>(LoginFragment.this.getActivity(), LoginFragment.this.getTargetFragment(), LoginFragment.this.getResources().getString(R.string.alert_message_loading), true) {
                    @Override
                    public void onSuccess(ClientProfileModel clientProfileModel) {
                        ApiManager.setNickName(clientProfileModel.getNickname());
                    }
                });

                // The listener's body is empty, so the registration result is ignored.
                GcmHelper.setCallback(new GcmListener() {
                    @Override
                    public void onGcmRegistrationFinished(boolean result) {

                    }
                });
                GcmHelper.startGcmRegistration(LoginFragment.this.getActivity());
            }
        });
    }

    /**
     * The tickets are saved as JSON through Utils.writeToInternalStorage, keyed by the stored user
     * name. The last argument is the message text given for a failed save. The "login" flag is put
     * before finish() so it is already set when the activity ends.
     */
    private void ready() {
        // The reply may come after the activity is gone, so the application context saves the tickets.
        final Context context = getActivity().getApplicationContext();
        ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(), new CallbackBase<ClientTicketModel>(getActivity(), getResources().getString(R.string.alert_message_loading), false) {
            @Override
            public void onSuccess(ClientTicketModel clientTicketModel) {
                Utils.writeToInternalStorage(context, ApiManager.getUserName(), new Gson().toJson(clientTicketModel), context.getString(R.string.alert_save_ticket_exception));
            }
        });
        ObjectTransferManager.putObject("login", true);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignin:
                // Values are read as typed; empty strings are sent without any check here.
                email = etEmail.getText().toString();
                password = etPassword.getText().toString();
                login();
                break;
            case R.id.tvForgottenPassword:
                ForgottenPasswordFragment forgottenPasswordFragment = new ForgottenPasswordFragment();
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
                        .replace(R.id.content_frame, forgottenPasswordFragment)
                        .addToBackStack(forgottenPasswordFragment.getClass().toString())
                        .commit();
                break;
            case R.id.tvRegister:
                RegisterFragment registerFragment = new RegisterFragment();
                // The email typed so far is passed to RegisterFragment under the key "email".
                Bundle bundle = new Bundle();
                bundle.putString("email", etEmail.getText().toString());
                registerFragment.setArguments(bundle);
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
                        .replace(R.id.content_frame, registerFragment)
                        .addToBackStack(registerFragment.getClass().toString())
                        .commit();
                break;
        }
    }

    // Enter or numpad Enter on the password field triggers sign-in
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the down and the up events return true, so Enter never reaches the field itself.
        // Only ACTION_UP triggers the click, so one key press signs in once.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_UP) btnSignin.callOnClick();
            handled = true;
        }
        return handled;
    }
}
