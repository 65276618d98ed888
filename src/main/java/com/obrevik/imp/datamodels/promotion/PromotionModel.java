/*
 * Jackson-bound promotion record whose JSON keys are capitalised: DisplayName, Icon and Items.
 */
package com.obrevik.imp.datamodels.promotion;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A promotion page: its menu and tab title, its menu icon URL and its items.
 */
public class PromotionModel {

    @JsonProperty("DisplayName")
    String displayName;
    @JsonProperty("Icon")
    String icon;
    @JsonProperty("Items")
    List<PromotionContent> items;

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the deserialized list itself rather than a copy; it is null when the JSON carries no
     * Items.
     */
    public List<PromotionContent> getItems() {
        return items;
    }
}
