/*
 * Holds one date group inside a basket entry: the date string, that date's tickets keyed by
 * number, and an item id.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ticket.BasketTicket;

import java.util.Map;

public class GetBasketEvent {

    @JsonProperty("date")
    String date;
    /**
     * As in BasketArrayModel, Jackson parses each JSON key into an Integer.
     */
    @JsonProperty("tickets")
    Map<Integer, BasketTicket> tickets;
    @JsonProperty("basketItemId")
    int basketItemId;

    public Map<Integer, BasketTicket> getTickets() {
        return tickets;
    }

    public int getBasketItemId() {
        return basketItemId;
    }

    public String getDate() {
        return date;
    }

    public Integer setBasketItemId(Integer basketItemId) {
        return null;
    }
}
