/*
 * Carries the game variant of the favorite-change request, which sends an int action_type and an
 * int other_item_value next to item_type and item_value.
 */
package com.obrevik.imp.datamodels.favorite;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ModifyFavoriteParamModelForGame extends ObreVikParamModelBase {

    @JsonProperty("action_type")
    public int actionType;

    @JsonProperty("item_type")
    public String itemType;

    @JsonProperty("item_value")
    public String itemValue;

    @JsonProperty("other_item_value")
    public int otherItemValue;

    /**
     * The argument order differs from the field order: itemType comes first and otherItemValue
     * comes last.
     */
    public ModifyFavoriteParamModelForGame(String itemType, String itemValue, int actionType, int otherItemValue) {
        this.otherItemValue = otherItemValue;
        this.actionType = actionType;
        this.itemValue = itemValue;
        this.itemType = itemType;

    }
}
