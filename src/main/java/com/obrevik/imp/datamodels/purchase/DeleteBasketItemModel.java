/*
 * Holds the reply to a basket item deletion: success and reload flags, plus the basket id, its
 * session data and a flag for whether that id changed.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeleteBasketItemModel {

    /**
     * All three booleans default to false when their keys are missing, so an absent success key
     * reads the same as a failure.
     */
    @JsonProperty("success")
    boolean success;
    @JsonProperty("reload")
    boolean reload;
    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("BasketSessionData")
    String basketSessionData;
    @JsonProperty("basket_id_changed")
    boolean basketIdChanged;

    public boolean isSuccess() {
        return success;
    }

    public boolean isReload() {
        return reload;
    }

    public boolean isBasketIdChanged() {
        return basketIdChanged;
    }

    public String getBasketId() {
        return basketId;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }
}
