/*
 * Parameter model carrying an item ID, item type and watched flag, exposed both as public fields
 * and through getters.
 */
package com.obrevik.imp.datamodels.watched;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class TempWatchedParamModel extends ObreVikParamModelBase{
    @JsonProperty("item_id")
    public String itemId;

    @JsonProperty("item_type")
    public String itemType;

    /**
     * Unlike the snake_case keys above, this key is camelCase and matches the field name exactly.
     */
    @JsonProperty("isWatched")
    public boolean isWatched;

    /**
     * There is no no-argument constructor, so every instance is built through this one with all
     * three values.
     */
    public TempWatchedParamModel(String itemId, String itemType, boolean isWatched){
        this.itemId = itemId;
        this.itemType = itemType;
        this.isWatched = isWatched;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public boolean isWatched() {
        return isWatched;
    }
}
