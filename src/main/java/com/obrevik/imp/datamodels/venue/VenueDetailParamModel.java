/*
 * Request parameters for fetching one venue's detail by name, with a public source number.
 */
package com.obrevik.imp.datamodels.venue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class VenueDetailParamModel extends ObreVikParamModelBase {

    @JsonProperty("venue_name")
    public String venueName;
    @JsonProperty("source_id")
    public int sourceId;

    public VenueDetailParamModel(String venueName){
        this.venueName = venueName;
    }
    /**
     * Joins the name and sourceId with a bar. The constructor leaves sourceId at 0, so new
     * VenueDetailParamModel("arena") gives "arena|0", and a null name gives "null|0".
     */
    @Override
    public String toString() {
        return this.venueName + "|" + sourceId;
    }
}
