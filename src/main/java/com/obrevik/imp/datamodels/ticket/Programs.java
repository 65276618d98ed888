/*
 * Pairs one program's ProgramInfo with its Tickets list; both fields are package-private and have
 * no getters.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Programs {

    @JsonProperty("ProgramInfo")
    ProgramInfo programInfo;

    @JsonProperty("Tickets")
    List<Tickets> tickets;
}
