/*
 * Bundles a basket id, a coupon code and basket session data as one parameter object; Jackson
 * writes them under basket_id, coupon_code and BasketSessionData, and the constructor must set all
 * three.
 */
package com.obrevik.imp.datamodels.coupon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.core.common.model.ParamModelBase;

public class CouponParamModel extends ParamModelBase {


    @JsonProperty("basket_id")
    String basketId;

    @JsonProperty("coupon_code")
    String couponCode;

    @JsonProperty("BasketSessionData")
    String basketSessionData;

    public CouponParamModel(String basketId, String couponCode, String basketSessionData) {
        this.basketId = basketId;
        this.couponCode = couponCode;
        this.basketSessionData = basketSessionData;
    }
}
