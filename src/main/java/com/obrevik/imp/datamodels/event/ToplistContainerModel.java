/*
 * Deserializes an Items list of EventModel with lowercase count and pages keys, unlike the
 * capitalized Count and Pages that EventContainerModel reads.
 */
package com.obrevik.imp.datamodels.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class ToplistContainerModel implements Serializable {

    @JsonProperty("count")
    int count;
    @JsonProperty("pages")
    int pages;
    @JsonProperty("Items")
    List<EventModel> items;

    public List<EventModel> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public int getPages() {
        return pages;
    }



}
