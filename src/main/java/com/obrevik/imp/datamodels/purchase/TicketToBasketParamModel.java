/*
 * Request parameters for adding tickets to a basket, built on ObreVikParamModelBase. The
 * constructor sets every field at once.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;
import com.obrevik.imp.datamodels.ticket.TicketArray;

import java.util.List;

public class TicketToBasketParamModel extends ObreVikParamModelBase
{
    /**
     * The tickets list is stored as the same reference, so changes the caller makes to it before
     * serialization appear in the request.
     */
    public TicketToBasketParamModel(String _basketId, int _venueId, int _netProgramId, int _netEventId, List<TicketArray> _tickets, String _basketSessionData)
    {
        super();
        basketId = _basketId;
        venueId = _venueId;
        netProgramId = _netProgramId;
        netEventId = _netEventId;
        tickets = _tickets;
        basketSessionData = _basketSessionData;
    }

    @JsonProperty("ticket_array")
    public List<TicketArray> tickets;

    @JsonProperty("basket_id")
    public String basketId;

    @JsonProperty("venue_id")
    public int venueId;

    @JsonProperty("netprogram_id")
    public int netProgramId;

    @JsonProperty("netevent_id")
    public int netEventId;

    @JsonProperty("BasketSessionData")
    String basketSessionData;
}
