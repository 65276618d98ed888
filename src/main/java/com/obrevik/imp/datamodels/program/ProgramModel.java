/*
 * Holds the full description of one program as read from JSON: identity, venue and auditorium
 * names, texts, prices, address, people, media and per-user flags. Jackson fills each
 * package-private field through its @JsonProperty key, building a ProgramEventModel for each
 * element of Events and an AuditoriumAddressModel for AuditAddress. The getters return the stored
 * references, including the list objects themselves, so a change one caller makes to a returned
 * list is seen by every later caller. Keys missing from the response leave numbers at 0, booleans
 * false and references null.
 */
package com.obrevik.imp.datamodels.program;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.media.VideoModel;
import com.obrevik.imp.datamodels.person.ActorModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramModel implements Serializable {

    @JsonProperty("NetProgram_Id")
    int netProgramId;
    @JsonProperty("Venue_Id")
    int venueId;
    @JsonProperty("NetAudit_Id")
    int netAuditId;
    @JsonProperty("Name")
    String name;
    @JsonProperty("NameURL")
    String nameURL;
    @JsonProperty("VenueName")
    String venueName;
    @JsonProperty("VenueNameURL")
    String venueNameURL;
    @JsonProperty("AuditName")
    String auditName;
    @JsonProperty("AuditIconURL")
    String auditIconURL;
    @JsonProperty("ShortDescription")
    String shortDescription;
    @JsonProperty("Description")
    String description;
    @JsonProperty("ProgramType_Id")
    int programTypeId;
    @JsonProperty("ProgramSubtype_Id")
    int programSubtypeId;
    /**
     * Events is declared as a List, while Prices, Images and Videos are declared as ArrayList, so
     * their getters expose the concrete type. Jackson builds an ArrayList for each of them.
     */
    @JsonProperty("Events")
    List<ProgramEventModel> events;
    @JsonProperty("Prices")
    ArrayList<PricesModel> prices;
    /**
     * MinPrice and MaxPrice are text. Only the minimum also comes as a number, MinPriceNum, so
     * comparing programs by price uses that field rather than parsing these strings.
     */
    @JsonProperty("MinPrice")
    String minPrice;
    @JsonProperty("MaxPrice")
    String maxPrice;
    @JsonProperty("AuditAddress")
    AuditoriumAddressModel auditAddress;
    /**
     * Creators and Actors both hold ActorModel elements but are kept in separate lists.
     */
    @JsonProperty("Creators")
    List<ActorModel> creators;
    @JsonProperty("Actors")
    List<ActorModel> actors;
    @JsonProperty("Images")
    ArrayList<ImageModel> images;
    @JsonProperty("Videos")
    ArrayList<VideoModel> videos;
    @JsonProperty("MinPriceNum")
    int minPriceNum;
    /**
     * The two counters are plain ints read as sent, and nothing here keeps them in step with the
     * favorite and watched flags below.
     */
    @JsonProperty("FavoriteCount")
    int favoriteCount;
    @JsonProperty("WatchedCount")
    int watchedCount;

    /**
     * The JSON keys carry an Is prefix that the fields drop, so the matching getters are
     * isFavorite, isWatched and isOnWishlist.
     */
    @JsonProperty("IsFavorite")
    boolean favorite;
    @JsonProperty("IsWatched")
    boolean watched;
    @JsonProperty("IsOnWishlist")
    boolean onWishlist;

    public int getNetProgramId() {
        return netProgramId;
    }

    public int getVenueId() {
        return venueId;
    }

    public int getNetAuditId() {
        return netAuditId;
    }

    public String getName() {
        return name;
    }

    public String getNameURL() {
        return nameURL;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getVenueNameURL() {
        return venueNameURL;
    }

    public String getAuditName() {
        return auditName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public int getProgramTypeId() {
        return programTypeId;
    }

    public int getProgramSubtypeId() {
        return programSubtypeId;
    }

    public List<ProgramEventModel> getEvents() {
        return events;
    }

    public ArrayList<PricesModel> getPrices() {
        return prices;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public AuditoriumAddressModel getAuditAddress() {
        return auditAddress;
    }

    public List<ActorModel> getCreators() {
        return creators;
    }

    public List<ActorModel> getActors() {
        return actors;
    }

    public ArrayList<ImageModel> getImages() {
        return images;
    }

    public ArrayList<VideoModel> getVideos() {
        return videos;
    }

    public int getMinPriceNum() {
        return minPriceNum;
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

    public boolean isOnWishlist() {
        return onWishlist;
    }

    public String getAuditIconURL() {
        return auditIconURL;
    }
}
