/*
 * Holds an event result set deserialized from JSON: an Events list and a Nearbys list, both of
 * EventModel, plus Count, EventCount, Pages and a GroupByProgram flag, all read through getters.
 * Serializing it works only because EventModel is Serializable as well; absent counters stay 0 and
 * absent lists stay null.
 */
package com.obrevik.imp.datamodels.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class EventContainerModel implements Serializable {

    @JsonProperty("GroupByProgram")
     boolean groupByProgram;
    @JsonProperty("EventCount")
     int  eventCount;
    @JsonProperty("Count")
     int  count;
    @JsonProperty("Pages")
     int  pages;
    @JsonProperty("Events")
    List<EventModel> events;
    @JsonProperty("Nearbys")
     List<EventModel> nearbys;

    public List<EventModel> getEvents() {
        return events;
    }

    public int getCount() {
        return count;
    }

    public int getPages() {
        return pages;
    }

    public List<EventModel> getNearbys() {
        return nearbys;
    }

    public int getEventCount() {
        return eventCount;
    }

    public boolean isGroupByProgram() {
        return groupByProgram;
    }
}
