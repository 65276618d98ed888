/*
 * Holds the reply to adding a coupon: Jackson fills the three fields from the JSON keys is_valid,
 * coupon_code and BasketSessionData, and the class offers getters but no setters.
 */
package com.obrevik.imp.datamodels.coupon;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddCouponResultModel {

    @JsonProperty("is_valid")
     boolean isValid;
    @JsonProperty("coupon_code")
     String CouponCode;
    @JsonProperty("BasketSessionData")
     String basketSessionData;

    public boolean isValid() {
        return isValid;
    }

    public String getCouponCode() {
        return CouponCode;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }



}
