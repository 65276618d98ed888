/*
 * Holds the reply to deleting a coupon: Jackson fills the success flag, the coupon code and the
 * basket session data from their JSON keys, which are read back through getters only.
 */
package com.obrevik.imp.datamodels.coupon;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeleteCouponResultModel {

    @JsonProperty("success")
     boolean success;

    @JsonProperty("coupon_code")
     String couponCode;
    @JsonProperty("BasketSessionData")
     String basketSessionData;

    public boolean isSuccess() {
        return success;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }

}
