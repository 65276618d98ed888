/*
 * Response container that Jackson fills from four JSON arrays, each deserialised into a list of
 * WatchedModel entries and exposed through read-only getters.
 */
package com.obrevik.imp.datamodels.watched;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WatchedContainerModel {

    /**
     * A key absent from the JSON leaves its list null rather than empty, so callers of the getters
     * must check for null.
     */
    @JsonProperty("Actor_Ids")
    List<WatchedModel> actorIds;

    @JsonProperty("NetProgram_Ids")
    List<WatchedModel> netProgramIds;

    @JsonProperty("ProgramType_Ids")
    List<WatchedModel> programTypeIds;

    @JsonProperty("Venue_Ids")
    List<WatchedModel> venueIds;

    public List<WatchedModel> getNetProgramIds() {
        return netProgramIds;
    }

    public List<WatchedModel> getActorIds() {
        return actorIds;
    }

    public List<WatchedModel> getVenueIds() {
        return venueIds;
    }

    public List<WatchedModel> getProgramTypeIds() {
        return programTypeIds;
    }
}
