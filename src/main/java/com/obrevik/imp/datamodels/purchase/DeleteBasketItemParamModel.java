/*
 * Names the basket by its id and session data and lists the items to remove from it.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

import java.util.List;

public class DeleteBasketItemParamModel extends ObreVikParamModelBase {

    @JsonProperty("basket_id")
    String basketId;
    /**
     * The raw List is written as a JSON array under basket_item_id. Its element type is not
     * checked, so whatever objects the caller puts in are sent.
     */
    @JsonProperty("basket_item_id")
    List basketItemId;
    @JsonProperty("BasketSessionData")
    String basketSessionData;

    public DeleteBasketItemParamModel(String basketId, List basketItemId, String basketSessionData) {
        this.basketId = basketId;
        this.basketItemId = basketItemId;
        this.basketSessionData = basketSessionData;
    }
}
