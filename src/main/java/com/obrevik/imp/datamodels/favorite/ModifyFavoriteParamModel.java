/*
 * Carries the request parameters that name one item to change in favorites by its type and value,
 * which Jackson serializes under item_type and item_value.
 */
package com.obrevik.imp.datamodels.favorite;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ModifyFavoriteParamModel extends ObreVikParamModelBase {

    @JsonProperty("item_type")
    public String itemType;

    @JsonProperty("item_value")
    public String itemValue;

    public ModifyFavoriteParamModel(String itemType, String itemValue) {
        this.itemType = itemType;
        this.itemValue = itemValue;

    }
}
