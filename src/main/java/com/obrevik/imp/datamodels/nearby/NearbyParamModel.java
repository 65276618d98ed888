package com.obrevik.imp.datamodels.nearby;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

/**
 * Parameter model object for direct transformation in JSON request.
 * All json annotation names should be provided and each member should be accessed by direct object gets
 */
public class NearbyParamModel extends ObreVikParamModelBase {
    @JsonProperty("time_limit")
    String timeLimit;
    @JsonProperty("lng")
    double lng;
    @JsonProperty("lat")
    double lat;

    /**
     * Longitude comes before latitude here. Swapping the arguments still compiles but sends the
     * wrong point. Values are not range-checked.
     */
    public NearbyParamModel(String timeLimit, double lng, double lat) {
        this.timeLimit = timeLimit;
        this.lng = lng;
        this.lat = lat;
    }
}
