/*
 * Result of looking up a short link, mapped by Jackson from capitalised keys: the type of the item
 * it points to, that item's id and the original URL.
 */
package com.obrevik.imp.datamodels.shortlink;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ShortlinkDataModel implements Serializable{
    @JsonProperty("ItemType")
    String itemType;

    @JsonProperty("Item_Id")
    int itemId;

    @JsonProperty("OriginalURL")
    String originalURL;

    public String getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public String getOriginalURL() {
        return originalURL;
    }
}
