/*
 * Result of adding tickets to a basket, read from JSON. It reports overall success and whether the
 * basket id changed, and it returns the current basket id and the session string to send with
 * later basket requests.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TicketToBasketModel
{
    public boolean isAllSuccessful()
    {
        return allSuccessful;
    }

    @JsonProperty("all_successful")
    boolean allSuccessful;

    public boolean isBasketIdChanged()
    {
        return basketIdChanged;
    }

    /**
     * When true, the value in basketId replaces the id the caller held before.
     */
    @JsonProperty("basket_id_changed")
    boolean basketIdChanged;

    public String getBasketId()
    {
        return basketId;
    }

    @JsonProperty("basket_id")
    String basketId;

    public String getBasketSessionData()
    {
        return basketSessionData;
    }

    @JsonProperty("BasketSessionData")
    String basketSessionData;
}
