/*
 * Sends a latitude and a longitude as float values under the keys lat and lng.
 */
package com.obrevik.imp.datamodels.promotion;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class PromotionParamModel extends ObreVikParamModelBase {

    @JsonProperty("lat")
    float lat;
    @JsonProperty("lng")
    float lng;

    /**
     * With this constructor both coordinates stay 0.0.
     */
    public PromotionParamModel() {
    }

    public PromotionParamModel(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
