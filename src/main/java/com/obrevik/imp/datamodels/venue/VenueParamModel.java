/*
 * Request parameters for listing venues by city, with a name-ordering switch and a source number.
 * The fields are public and may also be set directly.
 */
package com.obrevik.imp.datamodels.venue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class VenueParamModel extends ObreVikParamModelBase {

    @JsonProperty("city")
    public String city;
    @JsonProperty("order_by_name")
    public boolean orderByName;
    @JsonProperty("source_id")
    public int sourceId;

    /**
     * This constructor leaves city null, orderByName false and sourceId 0.
     */
    public VenueParamModel(){}

    public VenueParamModel(String city, boolean orderByName, int sourceId){
        this.city = city;
        this.orderByName = orderByName;
        this.sourceId = sourceId;
    }
    /**
     * Joins the three values with bars: ("Oslo", true, 3) gives "Oslo|true|3", and the empty
     * constructor gives "null|false|0".
     */
    @Override
    public String toString() {
        return this.city + "|" + orderByName + "|" + sourceId;
    }
}
