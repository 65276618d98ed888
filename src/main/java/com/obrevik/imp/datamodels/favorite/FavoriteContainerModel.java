/*
 * Holds a favorites response as three lists of FavoriteModel, bound by Jackson to the JSON keys
 * NetProgram_Ids, Venue_Ids and Actor_Ids.
 */
package com.obrevik.imp.datamodels.favorite;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FavoriteContainerModel {

    /**
     * If a key is absent from the JSON, its list stays null, so callers of the getters must check
     * for null.
     */
    @JsonProperty("NetProgram_Ids")
    List<FavoriteModel> NetProgramIds;
    @JsonProperty("Venue_Ids")
    List<FavoriteModel> VenueIds;
    @JsonProperty("Actor_Ids")
    List<FavoriteModel> ActorIds;

    public List<FavoriteModel> getNetProgramIds() {
        return NetProgramIds;
    }

    public List<FavoriteModel> getActorIds() {
        return ActorIds;
    }

    public List<FavoriteModel> getVenueIds() {
        return VenueIds;
    }
}
