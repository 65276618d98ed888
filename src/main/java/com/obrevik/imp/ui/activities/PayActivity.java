/*
 * Runs checkout on one screen: first a form built from the basket, then a WebView showing the
 * payment page. The basket comes from ObjectTransferManager in onCreate. The buyer's profile is
 * loaded once a user is logged in, either in onStart or on the first tap of Pay. pay() validates
 * the form, saves the entered data with edit_client_profile and passes the server's reply to
 * startTransaction. Its success updates BasketManager, starts TransactionService and opens the
 * page. The one ReturnUrl instance is both sent to the server and used to spot the provider's
 * return, which closes the activity.
 */
package com.obrevik.imp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.purchase.DeliveryMethodsModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.PaymentMethods;
import com.obrevik.imp.datamodels.transaction.ReturnUrl;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.services.TransactionService;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.dialog.MissingDataDialog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Checkout for the basket BasketFragment put under "basket": delivery, payment and buyer data, then
 * start_transaction, the payment page in a WebView and TransactionService following the result.
 */
public class PayActivity extends BaseActivity {

    private final IObreVikApi api = ApiManager.getObreVikApi();
    /**
     * The same instance goes into start_transaction and is later matched by isReturnUrl, so both
     * see the same URLs.
     */
    private final ReturnUrl returnUrl = new ReturnUrl();

    /**
     * Never null once onCreate has gone past its check, because a missing basket finishes the
     * activity before any views are built.
     */
    private GetBasketModel basket;
    // The profile as loaded; what the form does not show (nickname, remark, newsletter, birth date) is sent back unchanged.
    private ClientProfileModel profile;

    /**
     * Hidden when the payment page is shown.
     */
    private View svPayForm;
    private RadioGroup rgDelivery;
    private RadioGroup rgPayment;
    private CheckBox cbNfcDelivery;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPhone;
    private EditText etCountry;
    private EditText etCity;
    private EditText etZip;
    private EditText etStreet;
    private WebView wvPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // layout_pay is attached inside content_frame of activity_base instead of replacing the
        // whole layout.
        getLayoutInflater().inflate(R.layout.layout_pay, (ViewGroup) findViewById(R.id.content_frame), true);

        // A missing "basket" entry gives null, and the activity closes without showing the form.
        basket = (GetBasketModel) ObjectTransferManager.getTypedObject(Constants.BASKET);
        if (basket == null) {
            finish();
            return;
        }
        initPayViews();
        // The form is built even without a login. The dialog only offers the login screen, and
        // onStart loads the profile after the user returns.
        if (!ApiManager.isUserIn()) {
            new LoginRequestDialog(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
        // Also runs on return from the login screen.
        if (basket != null && profile == null && ApiManager.isUserIn()) {
            loadBuyerData();
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void initPayViews() {
        svPayForm = findViewById(R.id.sv_pay_form);
        rgDelivery = (RadioGroup) findViewById(R.id.rg_pay_delivery);
        rgPayment = (RadioGroup) findViewById(R.id.rg_pay_payment);
        cbNfcDelivery = (CheckBox) findViewById(R.id.cb_pay_nfc_delivery);
        etFirstName = (EditText) findViewById(R.id.et_pay_first_name);
        etLastName = (EditText) findViewById(R.id.et_pay_last_name);
        etPhone = (EditText) findViewById(R.id.et_pay_phone);
        etCountry = (EditText) findViewById(R.id.et_pay_country);
        etCity = (EditText) findViewById(R.id.et_pay_city);
        etZip = (EditText) findViewById(R.id.et_pay_zip);
        etStreet = (EditText) findViewById(R.id.et_pay_street);
        wvPayment = (WebView) findViewById(R.id.wv_pay_payment);

        // BasketManager's sum takes precedence; the basket's own total is used only when that sum
        // is null.
        String sum = BasketManager.getBasketSum() != null ? BasketManager.getBasketSum() : basket.getPriceTotalSum();
        ((TextView) findViewById(R.id.tv_pay_sum)).setText(getString(R.string.pay_total, sum));

        if (basket.getDeliveryMethods() != null) {
            // Each delivery method becomes a radio button tagged with its map key, and the one
            // equal to getInitDeliveryId starts checked. For example, name "Post" with price
            // "5.00" shows "Post (5.00)", while an empty price shows just "Post".
            for (Map.Entry<String, DeliveryMethodsModel> entry : basket.getDeliveryMethods().entrySet()) {
                String text = entry.getValue().getName();
                if (entry.getValue().getPrice() != null && entry.getValue().getPrice().length() > 0) {
                    text += " (" + entry.getValue().getPrice() + ")";
                }
                addChoice(rgDelivery, entry.getKey(), text, entry.getKey().equals(basket.getInitDeliveryId()));
            }
        }
        if (basket.getPaymentMethods() != null) {
            for (Map.Entry<String, PaymentMethods> entry : basket.getPaymentMethods().entrySet()) {
                PaymentMethods method = entry.getValue();
                // Disabled, temporarily disabled and time-disabled methods get no button, so their
                // ids can never be chosen.
                if (method.isEnabled() && !method.isTempDisabled() && !method.isTimeDisabled()) {
                    addChoice(rgPayment, entry.getKey(), method.getName(), entry.getKey().equals(basket.getPaymentMethodId()));
                }
            }
        }

        // The checkbox keeps its layout visibility unless the basket offers NFC delivery. Its
        // checked state is sent with start_transaction in every case.
        if (basket.isNfcDeliveryAvailable()) {
            cbNfcDelivery.setVisibility(View.VISIBLE);
            cbNfcDelivery.setChecked(basket.isCheckboxNfcDelivery());
        }
        // The address block is shown only when the shop needs it; pay() checks and sends the
        // address under the same flag.
        if (IMPApplication.isNeedAddressToShop()) {
            findViewById(R.id.ll_pay_address).setVisibility(View.VISIBLE);
        }

        Button btPay = (Button) findViewById(R.id.bt_pay);
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void addChoice(RadioGroup group, String id, String text, boolean checked) {
        RadioButton button = new RadioButton(this);
        // RadioGroup.check and getCheckedRadioButtonId work by view id, so each button needs a
        // generated id; the server's id lives in the tag.
        button.setId(View.generateViewId());
        button.setTag(id);
        button.setText(text);
        group.addView(button);
        if (checked) {
            group.check(button.getId());
        }
    }

    private String checkedId(RadioGroup group) {
        // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view,
        // and null is returned.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked != null ? (String) checked.getTag() : null;
    }

    private void loadBuyerData() {
        // Only success is handled. If loading fails, profile stays null and the next tap of Pay
        // tries again.
        api.get_client_data(new ClientProfileParamModel(), new CallbackBase<ClientProfileModel>(this, getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(ClientProfileModel profile) {
                PayActivity.this.profile = profile;
                fill(etFirstName, profile.getFirstName());
                fill(etLastName, profile.getLastName());
                fill(etPhone, profile.getPhone());
                fill(etCountry, profile.getCountry());
                fill(etCity, profile.getCity());
                fill(etZip, profile.getZip());
                fill(etStreet, profile.getStreet());
            }
        });
    }

    private void fill(EditText editText, String value) {
        // Only empty fields are filled, so anything the user typed before the profile arrived is
        // kept.
        if (value != null && editText.getText().length() == 0) {
            editText.setText(value);
        }
    }

    private void pay() {
        // Checks run in a fixed order and stop at the first failure: login, profile, delivery,
        // payment, names, then address.
        if (!ApiManager.isUserIn()) {
            new LoginRequestDialog(this);
            return;
        }
        if (profile == null) {
            // A tap made while the profile is still missing only loads it; the user has to tap
            // again to pay.
            loadBuyerData();
            return;
        }
        // When the basket offers no delivery methods the group is empty, and the basket's initial
        // delivery id is sent instead, even if it is null.
        final String deliveryOption = rgDelivery.getChildCount() > 0 ? checkedId(rgDelivery) : basket.getInitDeliveryId();
        final String paymentOption = checkedId(rgPayment);
        boolean needAddress = IMPApplication.isNeedAddressToShop();

        if (rgDelivery.getChildCount() > 0 && deliveryOption == null) {
            new MissingDataDialog(this, getString(R.string.pay_delivery));
            return;
        }
        if (paymentOption == null) {
            new MissingDataDialog(this, getString(R.string.pay_payment));
            return;
        }
        // || short-circuits, so only the first empty field gets a MissingDataDialog.
        if (isMissing(etFirstName, R.string.pay_first_name) || isMissing(etLastName, R.string.pay_last_name)) {
            return;
        }
        if (needAddress && (isMissing(etCountry, R.string.pay_country) || isMissing(etCity, R.string.pay_city)
                || isMissing(etZip, R.string.pay_zip) || isMissing(etStreet, R.string.pay_street))) {
            return;
        }

        // buyer_data is a ClientProfileModel, which only the server builds: the entered data is saved
        // to the profile and the reply is sent on.
        ClientProfileParamModel buyerParam = new ClientProfileParamModel(text(etFirstName), text(etLastName),
                profile.getNickname(), text(etPhone), profile.getRemark(), profile.isNewsletter(),
                needAddress ? text(etCity) : null, needAddress ? text(etZip) : null,
                needAddress ? text(etStreet) : null, needAddress ? text(etCountry) : null, profile.getBirthdate());
        // startTransaction runs only after the profile is saved, and it receives the server's
        // reply rather than the typed values.
        api.edit_client_profile(buyerParam, new CallbackBase<ClientProfileModel>(this, getString(R.string.alert_message_please_wait), true) {
            @Override
            public void onSuccess(ClientProfileModel buyerData) {
                startTransaction(deliveryOption, paymentOption, buyerData);
            }
        });
    }

    private boolean isMissing(EditText editText, int labelId) {
        // Whitespace-only input counts as missing, matching text(), which also trims.
        if (editText.getText().toString().trim().length() == 0) {
            new MissingDataDialog(this, getString(labelId));
            return true;
        }
        return false;
    }

    /** Empty text is sent as null, which the server treats as unchanged. */
    private String text(EditText editText) {
        String value = editText.getText().toString().trim();
        // For example, "  Smith  " gives "Smith", and "   " gives null.
        return value.length() > 0 ? value : null;
    }

    private void startTransaction(String deliveryOption, String paymentOption, ClientProfileModel buyerData) {
        // Read once so that start_transaction and TransactionService receive the same basket id.
        final String basketId = BasketManager.getBasketId();
        StartTransactionParamModel param = new StartTransactionParamModel(basketId, paymentOption,
                cbNfcDelivery.isChecked(), deliveryOption, buyerData, returnUrl, BasketManager.getSessionData());
        api.start_transaction(param, new CallbackBase<StartTransactionModel>(this, getString(R.string.alert_message_please_wait), true) {
            @Override
            public void onSuccess(StartTransactionModel transaction) {
                // BasketManager is updated before the service starts and before the payment page
                // opens.
                BasketManager.setSessionData(transaction.getBasketSessionData());
                BasketManager.setIsTransactionInProgress(true);
                Intent service = new Intent(PayActivity.this, TransactionService.class);
                service.putExtra(Constants.BASKETID, basketId);
                // The service receives only the basket id, through the BASKETID extra.
                startService(service);
                openPaymentPage(transaction);
            }
        });
    }

    private void openPaymentPage(StartTransactionModel transaction) {
        String url = transaction.getRedirectUrl();
        // With no redirect URL there is no page to show, so the activity closes;
        // TransactionService has already been started by then.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        svPayForm.setVisibility(View.GONE);
        wvPayment.setVisibility(View.VISIBLE);
        wvPayment.getSettings().setJavaScriptEnabled(true);
        wvPayment.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                // The provider sends the browser to one of the return urls when it is done;
                // TransactionService reports the outcome.
                if (isReturnUrl(loadingUrl)) {
                    finish();
                    // Returning true stops the WebView from loading the return URL itself.
                    return true;
                }
                // Any other URL loads inside this WebView, so the whole payment flow stays in the
                // activity.
                return false;
            }
        });
        String postArray = transaction.getPostArray();
        if (postArray != null && postArray.length() > 0) {
            // post_array is taken as the form body to post to redirect_url.
            try {
                // postUrl sends a POST with these bytes as the body; if encoding fails, the page
                // is requested with a plain GET instead.
                wvPayment.postUrl(url, postArray.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                wvPayment.loadUrl(url);
            }
        } else {
            wvPayment.loadUrl(url);
        }
    }

    private boolean isReturnUrl(String url) {
        // Matching is by prefix, so the success URL followed by a query string still matches. Null
        // and empty entries are skipped, because an empty prefix would match every URL.
        String[] returnUrls = {returnUrl.getSuccess(), returnUrl.getFail(), returnUrl.getTryLater(), returnUrl.getError()};
        for (String candidate : returnUrls) {
            if (candidate != null && candidate.length() > 0 && url.startsWith(candidate)) {
                return true;
            }
        }
        return false;
    }
}
