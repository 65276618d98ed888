/*
 * One section of program or event search results as Jackson maps it: the EventModel items plus the
 * total item count and page count, with package-private fields read through getters.
 */
package com.obrevik.imp.datamodels.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.event.EventModel;

import java.io.Serializable;
import java.util.List;

public class SearchProgramEventDataModel implements Serializable{

    @JsonProperty("items")
    List<EventModel> items;

    @JsonProperty("itemcount")
    int itemCount;

    @JsonProperty("pagecount")
    int pageCount;


    public List<EventModel> getItems() {
        return items;
    }


    public int getItemCount() {
        return itemCount;
    }


    public int getPageCount() {
        return pageCount;
    }
}
