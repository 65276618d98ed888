/*
 * Venue section of a search response, deserialized by Jackson into VenueContentModel items with
 * the total item count and page count read from itemcount and pagecount.
 */
package com.obrevik.imp.datamodels.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.venue.VenueContentModel;

import java.io.Serializable;
import java.util.List;

public class SearchVenueDataModel implements Serializable{

    @JsonProperty("items")
    List<VenueContentModel> items;

    @JsonProperty("itemcount")
    int itemCount;

    @JsonProperty("pagecount")
    int pageCount;

    public List<VenueContentModel> getItems() {
        return items;
    }


    public int getItemCount() {
        return itemCount;
    }


    public int getPageCount() {
        return pageCount;
    }

}
