/*
 * Maps one event record from JSON, each field bound by Jackson to the exact, case-sensitive key in
 * its annotation, and returns the values through getters; only the favorite and watched flags have
 * setters. It is Serializable with no declared serialVersionUID, so Java derives one from the
 * class structure, and adding, removing or retyping a field stops earlier serialized copies from
 * reading back. Keys absent from the JSON leave Strings null, ints and floats 0 and booleans
 * false.
 */
package com.obrevik.imp.datamodels.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Json verisinden değerler map lanır.
 */

public class EventModel implements Serializable {


    /**
     * Identifiers are kept as String rather than numbers, so compare them with equals; Jackson
     * also accepts a JSON number here and stores its text.
     */
    @JsonProperty("NetEvent_Id")
    String netEventId;

    @JsonProperty("Event_Id")
    String eventId;

    @JsonProperty("NetProgram_Id")
    String netProgramId;

    @JsonProperty("ProgramGUID")
    String programGUID;

    @JsonProperty("Program_Id")
    String programId;

    @JsonProperty("Venue_Id")
    String venueId;

    @JsonProperty("NetAudit_Id")
    String netAuditId;

    @JsonProperty("Audit_Id")
    String auditId;

    @JsonProperty("EventStatus_Id")
    String eventStatusId;

    @JsonProperty("ProgramName")
    String programName;

    @JsonProperty("VenueName")
    String venueName;

    @JsonProperty("VenueNameExt")
    String venueNameExt;

    @JsonProperty("AuditName")
    String auditName;

    @JsonProperty("AuditNameExt")
    String auditNameExt;

    @JsonProperty("City")
    String city;

    /**
     * Dates here are raw text in whatever form the JSON carries; nothing in this class parses or
     * checks them.
     */
    @JsonProperty("EventDateFrom")
    String eventDateFrom;

    @JsonProperty("EventDateTo")
    String eventDateTo;

    @JsonProperty("NetAvailTextBefore")
    String netAvailTextBefore;

    @JsonProperty("NetAvailTextAfter")
    String netAvailTextAfter;

    /**
     * Availability values are text, not booleans or numbers, so callers decide how to read them;
     * an absent key yields null, not false.
     */
    @JsonProperty("LastAvailableTickets")
    String lastAvailableTickets;

    @JsonProperty("TicketAvailable")
    String ticketAvailable;

    @JsonProperty("TicketAvailableProgram")
    String ticketAvailableProgram;

    @JsonProperty("NetworkAvailable")
    String networkAvailable;

    @JsonProperty("ArrivalOrder")
    String arrivalOrder;

    @JsonProperty("EnabledAuditViewMethods")
    String enabledAuditViewMethods;

    @JsonProperty("ShortDescription")
    String shortDescription;

    @JsonProperty("ProgramType_Id")
    String programTypeId;

    @JsonProperty("ProgramSubtype_Id")
    String programSubtypeId;

    @JsonProperty("Image_Id")
    String imageId;

    @JsonProperty("ImagePath")
    String imagePath;

    @JsonProperty("LMRateInfo")
    String lmRateInfo;

    @JsonProperty("Rating")
    String rating;

    @JsonProperty("Step")
    String step;

    @JsonProperty("ProgramEventCount")
    String programEventCount;

    @JsonProperty("SystemType")
    String systemType;

    /**
     * Name, NameDisplay and ProgramName come from separate keys; nothing here derives one from
     * another.
     */
    @JsonProperty("Name")
    String name;

    @JsonProperty("EventDate")
    String eventDate;

    /**
     * One of the few numeric fields: unlike the String fields, an absent or null value becomes 0
     * rather than null, so 0 cannot be told apart from missing.
     */
    @JsonProperty("MultipleCount")
    int multipleCount;

    /**
     * Stored as long, so values above int's 2147483647 limit, such as 3000000000, fit without
     * overflow.
     */
    @JsonProperty("EventDateTS")
    long eventDateTS;

    @JsonProperty("EventDateFormat")
    String eventDateFormat;

    @JsonProperty("EventDateShort1")
    String eventDateShort1;

    @JsonProperty("EventDateShort2")
    String eventDateShort2;

    @JsonProperty("EventDateAttr")
    String eventDateAttr;

    @JsonProperty("NameURL")
    String nameURL;

    @JsonProperty("NameDisplay")
    String nameDisplay;

    @JsonProperty("VenueNameURL")
    String venueNameURL;

    /**
     * ImagePath, ThumbURL, Image and AuditIconURL are separate keys stored as given; no URL is
     * built or checked here.
     */
    @JsonProperty("ThumbURL")
    String thumbURL;

    @JsonProperty("ForForeigners")
    String forForeigners;

    /**
     * Its key is lowercase sortOrder while its neighbours are capitalized; Jackson matches keys
     * case-sensitively by default, so a SortOrder key would leave this at 0.
     */
    @JsonProperty("sortOrder")
    int sortOrder;

    @JsonProperty("FavoriteCount")
    int favoriteCount;

    @JsonProperty("WatchedCount")
    int watchedCount;

    /**
     * The key is IsFavorite but the field is favorite, which lines up with isFavorite() and
     * setFavorite(), so Jackson treats all three as one property and also writes it back as
     * IsFavorite.
     */
    @JsonProperty("IsFavorite")
    boolean favorite;

    @JsonProperty("IsWatched")
    boolean watched;

    @JsonProperty("AuditIconURL")
    String auditIconURL;

    /**
     * Lat and Lng are float, with about seven significant digits: near 41 the smallest step is
     * about 0.000004, so coordinates sent with more decimals are rounded.
     */
    @JsonProperty("Lat")
    float lat;

    @JsonProperty("Lng")
    float lng;

    @JsonProperty("Distance")
    int distance;

    @JsonProperty("Image")
    String image;

    @JsonProperty("Rate")
    String rate;


    public String getNetEventId() {
        return netEventId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getNetProgramId() {
        return netProgramId;
    }

    public String getProgramGUID() {
        return programGUID;
    }

    public String getProgramId() {
        return programId;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getNetAuditId() {
        return netAuditId;
    }

    public String getAuditId() {
        return auditId;
    }

    public String getEventStatusId() {
        return eventStatusId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getVenueNameExt() {
        return venueNameExt;
    }

    public String getAuditName() {
        return auditName;
    }

    public String getAuditNameExt() {
        return auditNameExt;
    }

    public String getCity() {
        return city;
    }

    public String getEventDateFrom() {
        return eventDateFrom;
    }

    public String getEventDateTo() {
        return eventDateTo;
    }

    public String getNetAvailTextBefore() {
        return netAvailTextBefore;
    }

    public String getNetAvailTextAfter() {
        return netAvailTextAfter;
    }

    public String getLastAvailableTickets() {
        return lastAvailableTickets;
    }

    public String getTicketAvailable() {
        return ticketAvailable;
    }

    public String getTicketAvailableProgram() {
        return ticketAvailableProgram;
    }

    public String getNetworkAvailable() {
        return networkAvailable;
    }

    public String getArrivalOrder() {
        return arrivalOrder;
    }

    public String getEnabledAuditViewMethods() {
        return enabledAuditViewMethods;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getProgramTypeId() {
        return programTypeId;
    }

    public String getProgramSubtypeId() {
        return programSubtypeId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLmRateInfo() {
        return lmRateInfo;
    }

    public String getRating() {
        return rating;
    }

    public String getStep() {
        return step;
    }

    public String getProgramEventCount() {
        return programEventCount;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getName() {
        return name;
    }

    public String getEventDate() {
        return eventDate;
    }

    public int getMultipleCount() {
        return multipleCount;
    }

    public long getEventDateTS() {
        return eventDateTS;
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

    public String getEventDateAttr() {
        return eventDateAttr;
    }

    public String getNameURL() {
        return nameURL;
    }

    public String getNameDisplay() {
        return nameDisplay;
    }

    public String getVenueNameURL() {
        return venueNameURL;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public String getForForeigners() {
        return forForeigners;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getWatchedCount() {
        return watchedCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isWatched() {
        return watched;
    }

    public String getAuditIconURL() {
        return auditIconURL;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only the flag changes; favoriteCount keeps its deserialized value, so a caller showing both
     * must adjust the count itself.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Same as setFavorite: watchedCount is not touched.
     */
    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    /**
     * getRate and getRating read separate keys, Rate and Rating, both kept as text.
     */
    public String getRate() {
        return rate;
    }
}
