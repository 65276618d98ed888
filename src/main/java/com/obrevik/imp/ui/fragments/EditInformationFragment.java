/*
 * Loads the client profile from the API into an edit form, then sends the edited values back.
 * onCreateView inflates the layout, applies the language from UIManager, binds the fields and
 * listeners in initView, and then calls setData. setData requests the profile asynchronously and
 * fills the fields in its success callback. The birth date field opens a date picker when it gains
 * focus, and the picked date is written back as yyyy-MM-dd text. The button checks the phone
 * length and then posts every field; on success it stores the returned nickname and leaves the
 * screen.
 */
package com.obrevik.imp.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.view.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Registers itself as the focus, date-set, click and editor-action listener, so each callback
 * below serves all the views wired to it in initView.
 */
public class EditInformationFragment extends Fragment implements View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,View.OnClickListener, TextView.OnEditorActionListener{

    EditText etFirstName;
    EditText etLastName;
    EditText etNickName;
    EditText etRemark;
    EditText etBirthDate;
    EditText etCountry;
    EditText etCity;
    EditText etZip;
    EditText etStreet;
    EditText etPhone;
    EditText etCompany;

    Button btnChange;

    CheckBox cbNewsletter;

    /**
     * Points at this fragment once initView runs, and is passed to each DatePickerDialog opened
     * from the birth date field.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Holds the last date picked in the dialog. It is not seeded from the loaded birth date, so
     * the first dialog opens at today's date and later ones reopen at the previous pick.
     */
    private final Calendar myCalendar = Calendar.getInstance();

    private IObreVikApi api = ApiManager.getObreVikApi();

    /**
     * The leading space matters: it separates this midnight time from the yyyy-MM-dd date it is
     * appended to.
     */
    private static final String TIME_FORMAT = " 00:00:00";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_profile, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());

        initView(view);

        // Must run after initView, because the asynchronous success callback writes into the
        // fields bound there.
        setData();

        return view;
    }

    private void initView(View view) {

        etFirstName = (EditText)view.findViewById(R.id.etFirstName);
        etFirstName.setOnEditorActionListener(this);
        etLastName = (EditText)view.findViewById(R.id.etLastName);
        etLastName.setOnEditorActionListener(this);
        etNickName = (EditText)view.findViewById(R.id.etNickName);
        etNickName.setOnEditorActionListener(this);

        etBirthDate = (EditText)view.findViewById(R.id.etBirthDate);
        etBirthDate.setOnEditorActionListener(this);
        // Focus, not click, is what opens the date picker for this field.
        etBirthDate.setOnFocusChangeListener(this);
        etBirthDate.setOnKeyListener(null);

        etCountry = (EditText)view.findViewById(R.id.etCountry);
        etCountry.setOnEditorActionListener(this);
        etCity = (EditText)view.findViewById(R.id.etCity);
        etCity.setOnEditorActionListener(this);
        etZip = (EditText)view.findViewById(R.id.etZip);
        etZip.setOnEditorActionListener(this);
        etStreet = (EditText)view.findViewById(R.id.etStreet);
        etStreet.setOnEditorActionListener(this);
        etPhone = (EditText)view.findViewById(R.id.etPhone);
        etPhone.setOnEditorActionListener(this);
        etCompany = (EditText)view.findViewById(R.id.etCompany);
        etCompany.setOnEditorActionListener(this);
        etRemark = (EditText)view.findViewById(R.id.etRemark);
        etRemark.setOnEditorActionListener(this);

        cbNewsletter = (CheckBox)view.findViewById(R.id.etNewsletter);


        btnChange = (Button)view.findViewById(R.id.btnChange);
        btnChange.setOnClickListener(this);

        dateSetListener = this;
    }

    private  void setData() {
        // Sends an empty parameter model; the loading text is handed to CallbackBase, and only its
        // success path is overridden here.
        api.get_client_profile(new ClientProfileParamModel(), new CallbackBase<ClientProfileModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(ClientProfileModel clientProfileModel) {
                // Each text field is set only when the server value is non-null, so missing values
                // leave the field as the layout defines it.
                if (clientProfileModel.getFirstName() != null)
                    etFirstName.setText(clientProfileModel.getFirstName());
                if (clientProfileModel.getLastName() != null)
                    etLastName.setText(clientProfileModel.getLastName());
                if (clientProfileModel.getNickname() != null)
                    etNickName.setText(clientProfileModel.getNickname());
                if (clientProfileModel.getBirthdate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The server date is parsed by Utils.stringToDate and reformatted to
                    // yyyy-MM-dd, matching what onDateSet writes, so onClick can append the same
                    // time suffix to either.
                    etBirthDate.setText(sdf.format(Utils.stringToDate(clientProfileModel.getBirthdate())));
                }
                if (clientProfileModel.getCountry() != null)
                    etCountry.setText(clientProfileModel.getCountry());
                if (clientProfileModel.getCity() != null)
                    etCity.setText(clientProfileModel.getCity());
                if (clientProfileModel.getZip() != null)
                    etZip.setText(clientProfileModel.getZip());
                if (clientProfileModel.getStreet() != null)
                    etStreet.setText(clientProfileModel.getStreet());
                if (clientProfileModel.getPhone() != null)
                    etPhone.setText(clientProfileModel.getPhone());
                if (clientProfileModel.getCompany() != null)
                    etCompany.setText(clientProfileModel.getCompany());
                if (clientProfileModel.getRemark() != null)
                    etRemark.setText(clientProfileModel.getRemark());

                cbNewsletter.setChecked(clientProfileModel.isNewsletter());

            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reacts only on gaining focus; because onDateSet clears focus afterwards, tapping the
        // field again regains focus and reopens the dialog.
        if (hasFocus) {
            new DatePickerDialog(getActivity(), dateSetListener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker and Calendar both count months from zero, so monthOfYear passes through
        // unchanged; May arrives as 4 and formats as 05.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        etBirthDate.setText(sdf.format(myCalendar.getTime()));
        // Without clearing focus the field would keep it, and a second tap would not open the
        // picker again.
        etBirthDate.clearFocus();
    }


    @Override
    public void onClick(View v) {
        // An empty phone is allowed, but 1 to 5 characters are rejected. For example, "12345"
        // (length 5) shows the toast and sends nothing, while "123456" is submitted.
        if (etPhone.getText().toString().length() < 6 && etPhone.getText().toString().length() > 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_invalid_phone), Toast.LENGTH_SHORT).show();
        } else {
            // The birth date is sent as the yyyy-MM-dd text from the field plus a fixed midnight
            // time, for example "1990-05-17" becomes "1990-05-17 00:00:00"; an empty field sends none.
            api.edit_client_profile(new ClientProfileParamModel(etFirstName.getText().toString(), etLastName.getText().toString(), etNickName.getText().toString(), etPhone.getText().toString(),
                    etRemark.getText().toString(), cbNewsletter.isChecked(), etCity.getText().toString(), etZip.getText().toString(), etStreet.getText().toString(), etCountry.getText().toString(),
                    etBirthDate.length() == 0 ? null : etBirthDate.getText().toString() + TIME_FORMAT, etCompany.getText().toString()),
                    new CallbackBase<ClientProfileModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_please_wait), true) {
                        @Override
                        public void onSuccess(ClientProfileModel clientProfileModel) {
                            // Stores the nickname the server returned rather than the typed text,
                            // then goes back to the previous screen.
                            ApiManager.setNickName(clientProfileModel.getNickname());
                            getActivity().onBackPressed();
                        }
                    });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // The event is null when the action comes from an IME action button, so only an Enter key
        // event hides the keyboard. Returning true consumes that key; other actions return false
        // and keep their default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            handled = true;
        }
        return handled;
    }
}
