/*
 * Request parameters for applying a rate to one basket item, built on ObreVikParamModelBase.
 */
package com.obrevik.imp.datamodels.rate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class InsertRateToBasketParamModel  extends ObreVikParamModelBase
{
    @JsonProperty("netevent_id")
    public int netEventId;

    @JsonProperty("venue_id")
    public int venueId;

    @JsonProperty("basket_id")
    public String basketId;

    @JsonProperty("basket_item_id")
    public int basketItemId;

    @JsonProperty("rate_id")
    public int rateId;

    /**
     * The same key appears in the TicketToBasketModel and InsertRateModel replies, so a session
     * string read from one can be passed in here.
     */
    @JsonProperty("BasketSessionData")
    String basketSessionData;

    /**
     * Sets all six fields from its arguments; the base-class constructor still runs first through
     * Java's implicit super() call.
     */
    public InsertRateToBasketParamModel(int _netEventId, int _venueId, String _basketId, int _basketItemId, int _rateId, String _basketSessionData)
    {
        netEventId = _netEventId;
        venueId = _venueId;
        basketId = _basketId;
        basketItemId = _basketItemId;
        rateId = _rateId;
        basketSessionData = _basketSessionData;
    }
}
