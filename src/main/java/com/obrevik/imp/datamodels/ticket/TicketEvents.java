/*
 * One event in a client's ticket list: its NetEvent id, its date as text and the tickets bought
 * for it.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TicketEvents {

    @JsonProperty("NetEvent_Id")
    int netEventId;

    @JsonProperty("Date")
    String date;

    @JsonProperty("Tickets")
    List<Tickets> tickets;

    public List<Tickets> getTickets() {
        return tickets;
    }

    public String getDate() {
        return date;
    }

    public int getNetEventId() {
        return netEventId;
    }
}
