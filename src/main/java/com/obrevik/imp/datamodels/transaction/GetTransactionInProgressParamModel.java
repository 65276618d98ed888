/*
 * Request payload for asking about a transaction in progress, carrying basket and session values
 * that Jackson writes under the annotated keys.
 */
package com.obrevik.imp.datamodels.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GetTransactionInProgressParamModel extends ObreVikParamModelBase {
    @JsonProperty("transaction_id")
    String transactionId;
    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("full_data")
    boolean fullData;
    @JsonProperty("BasketSessionData")
    String basketSessionData;

    /**
     * transaction_id is not a constructor parameter, so it stays null here. full_data is a
     * primitive and is always written as true or false.
     */
    public GetTransactionInProgressParamModel(String basketId, boolean fullData, String basketSessionData){
        this.basketId = basketId;
        this.fullData = fullData;
        this.basketSessionData = basketSessionData;
    }
}
