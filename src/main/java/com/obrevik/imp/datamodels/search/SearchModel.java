/*
 * Top-level search result that Jackson fills from an object with program, person, venue and event
 * keys, each holding one category's items and its counts.
 */
package com.obrevik.imp.datamodels.search;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SearchModel implements Serializable{

    @JsonProperty("program")
    SearchProgramEventDataModel program;

    @JsonProperty("person")
    SearchActorDataModel person;

    @JsonProperty("venue")
    SearchVenueDataModel venue;

    /**
     * Events reuse the program result type, so both sections expose lists of EventModel.
     */
    @JsonProperty("event")
    SearchProgramEventDataModel event;

    public SearchProgramEventDataModel getProgram() {
        return program;
    }

    public SearchActorDataModel getPerson() {
        return person;
    }

    public SearchVenueDataModel getVenue() {
        return venue;
    }

    public SearchProgramEventDataModel getEvent() {
        return event;
    }
}
