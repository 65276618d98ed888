/*
 * Request payload that starts a transaction for a basket. It combines payment and delivery choices
 * with nested buyer and return-address objects, which Jackson writes as JSON sub-objects. The
 * constructor sets every field, and this class has no getters or setters.
 */
package com.obrevik.imp.datamodels.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;
import com.obrevik.imp.datamodels.client.ClientProfileModel;

public class StartTransactionParamModel extends ObreVikParamModelBase {

    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("payment_option")
    String paymentOption;
    /**
     * JSON keys are matched literally, so this key's spelling must stay exactly as written for the
     * payload to line up.
     */
    @JsonProperty("chechbox_nfc_delivery")
    boolean chechboxNfcDelivery;
    @JsonProperty("delivery_option")
    String deliveryOption;
    /**
     * buyer_data is typed as ClientProfileModel, not BuyerData, so its JSON shape follows
     * ClientProfileModel's annotations.
     */
    @JsonProperty("buyer_data")
    ClientProfileModel buyerData;
    /**
     * A ReturnUrl built with its defaults sends the preset success address and empty strings for
     * the other three.
     */
    @JsonProperty("return_url")
    ReturnUrl returnUrl;
    @JsonProperty("BasketSessionData")
    String basketSessionData;

    public StartTransactionParamModel(String basketId, String paymentOption, boolean chechboxNfcDelivery, String deliveryOption, ClientProfileModel buyerData, ReturnUrl returnUrl , String basketSessionData){
        this.basketId = basketId;
        this.paymentOption = paymentOption;
        this.chechboxNfcDelivery = chechboxNfcDelivery;
        this.deliveryOption = deliveryOption;
        this.buyerData = buyerData;
        this.returnUrl = returnUrl;
        this.basketSessionData = basketSessionData;
    }

}
