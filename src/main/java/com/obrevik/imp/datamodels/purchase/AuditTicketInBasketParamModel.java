/*
 * Carries one ticket operation on a basket: the action, the event, seat and ticket numbers, and
 * the basket id and session data that identify the basket.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class AuditTicketInBasketParamModel extends ObreVikParamModelBase {

    //for adding ticket to basket
    @JsonProperty("action")
    String action;
    @JsonProperty("netevent_id")
    int netEventId;
    @JsonProperty("seat_id")
    int seatId;
    @JsonProperty("ticket_id")
    int ticketId;
    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("BasketSessionData")
    String basketSessionData;

    /**
     * The argument order differs from the field order, and two Strings lead with three ints in
     * between. As a result, swapping two arguments of the same type still compiles.
     */
    public AuditTicketInBasketParamModel(String basketId, int netEventId, int seatId, int ticketId, String action, String basketSessionData) {
        this.basketId = basketId;
        this.netEventId = netEventId;
        this.seatId = seatId;
        this.ticketId = ticketId;
        this.action = action;
        this.basketSessionData = basketSessionData;
    }
}
