/*
 * Result of inserting a rate into a basket: a success flag and the updated basket session string.
 */
package com.obrevik.imp.datamodels.rate;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InsertRateModel
{
    public boolean isSuccess()
    {
        return success;
    }

    @JsonProperty("success")
    boolean success;

    public String getBasketSessionData()
    {
        return basketSessionData;
    }

    @JsonProperty("BasketSessionData")
    String basketSessionData;

}
