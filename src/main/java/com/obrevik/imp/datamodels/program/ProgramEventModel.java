/*
 * Holds one dated event of a program as read from JSON, one instance for each element of the
 * Events list in ProgramModel. Jackson fills the package-private fields through their
 * @JsonProperty keys, and callers read them back through the getters, since the class has no
 * setters. A key missing from the response leaves its int at 0, its boolean false and its string
 * null.
 */
package com.obrevik.imp.datamodels.program;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ProgramEventModel implements Serializable {

    @JsonProperty("ArrivalOrder")
    String arrivalOrder;
    @JsonProperty("EnabledAuditViewMethods")
    String enabledAuditViewMethods;
    @JsonProperty("EventDate")
    String eventDate;
    /**
     * Event_Id and NetEvent_Id map to separate fields, so the two identifiers stay distinct. The
     * parameter models in this package send a key named netevent_id.
     */
    @JsonProperty("Event_Id")
    int eventId;
    /**
     * The date arrives as several strings that are already formatted: EventDate, EventDateFormat
     * and two short forms. None of them is parsed here, so any date arithmetic must parse them
     * first.
     */
    @JsonProperty("EventDateFormat")
    String eventDateFormat;
    @JsonProperty("EventDateShort1")
    String eventDateShort1;
    @JsonProperty("EventDateShort2")
    String eventDateShort2;
    @JsonProperty("LastAvailableTickets")
    int lastAvailableTickets;
    /**
     * NetAudit_Id is a String here but an int in ProgramModel, so comparing the two needs a
     * conversion.
     */
    @JsonProperty("NetAudit_Id")
    String netAuditId;
    @JsonProperty("NetAvailTextAfter")
    String netAvailTextAfter;
    @JsonProperty("NetAvailTextBefore")
    String netAvailTextBefore;
    @JsonProperty("NetEvent_Id")
    int netEventId;
    /**
     * The network and ticket availability flags are independent booleans, and each reads false
     * when its key is absent.
     */
    @JsonProperty("NetworkAvailable")
    boolean networkAvailable;
    @JsonProperty("TicketAvailable")
    boolean ticketAvailable;
    @JsonProperty("EventStatus_Id")
    int eventStatusId;

    public int getNetEventId() {
        return netEventId;
    }

    public int getEventId() {
        return eventId;
    }

    public int getEventStatusId() {
        return eventStatusId;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventDateFormat() {
        return eventDateFormat;
    }

    public String getEventDateShort1() {
        return eventDateShort1;
    }

    public String getEventDateShort2() {
        return eventDateShort2;
    }

    public String getNetAvailTextBefore() {
        return netAvailTextBefore;
    }

    public String getNetAvailTextAfter() {
        return netAvailTextAfter;
    }

    public int getLastAvailableTickets() {
        return lastAvailableTickets;
    }

    public boolean isTicketAvailable() {
        return ticketAvailable;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public String getArrivalOrder() {
        return arrivalOrder;
    }

    public String getEnabledAuditViewMethods() {
        return enabledAuditViewMethods;
    }

    public String getNetAuditId() {
        return netAuditId;
    }
}
