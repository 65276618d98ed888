/*
 * Requests a basket by its id and session data, with optional switches for a full basket and date
 * grouping and optional chosen delivery and payment options.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GetBasketParamModel extends ObreVikParamModelBase {

    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("BasketSessionData")
    String basketSessionData;
    @JsonProperty("full_basket")
    boolean fullBasket;
    @JsonProperty("date_grouping")
    boolean dateGrouping;
    @JsonProperty("delivery_option")
    String deliveryOption;
    @JsonProperty("payment_option")
    String paymentOption;

    /**
     * With this short constructor, fullBasket and dateGrouping stay false and both options stay
     * null.
     */
    public GetBasketParamModel(String basketId, String basketSessionData) {
        this.basketId = basketId;
        this.basketSessionData = basketSessionData;
    }

    /**
     * Session data is the last argument here, though it is the second value the short constructor
     * takes.
     */
    public GetBasketParamModel(String basketId, boolean fullBasket, boolean dateGrouping, String deliveryOption, String paymentOption, String basketSessionData) {
        this.basketId = basketId;
        this.fullBasket = fullBasket;
        this.dateGrouping = dateGrouping;
        this.deliveryOption = deliveryOption;
        this.paymentOption = paymentOption;
        this.basketSessionData = basketSessionData;
    }
}
