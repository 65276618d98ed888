/*
 * A client's tickets as Jackson reads them, grouped two ways, per event under Events and per
 * program under Programs, with CurrencyInfo describing how amounts are formatted.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ClientTicketModel {

    @JsonProperty("CurrencyInfo")
    CurrencyInfo currencyInfo;

    @JsonProperty("Events")
    List<TicketEvents> events;

    @JsonProperty("Programs")
    List<Programs> programs;

    public List<TicketEvents> getEvents() {
        return events;
    }

    public CurrencyInfo getCurrencyInfo() {
        return currencyInfo;
    }

    public List<Programs> getPrograms() {
        return programs;
    }
}
