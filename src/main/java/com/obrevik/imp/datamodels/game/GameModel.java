/*
 * Holds one game entry as read from JSON: an item type string, the two item ids in ItemValues, and
 * the matching full records in ItemInfo.
 */
package com.obrevik.imp.datamodels.game;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GameModel {
    @JsonProperty("ItemType")
    String itemType;

    @JsonProperty("ItemValues")
    GameCardId itemValues;

    @JsonProperty("ItemInfo")
    CardContainer itemInfo;

    public String getItemType() {
        return itemType;
    }

    public GameCardId getItemValues() {
        return itemValues;
    }

    public CardContainer getItemInfo() {
        return itemInfo;
    }
}
