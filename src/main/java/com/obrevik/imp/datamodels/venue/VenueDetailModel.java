/*
 * Full detail for a single venue, which Jackson reads from JSON. Beyond the address data it adds
 * description, image and map fields, favourite and watched counts, and flags. It is Serializable,
 * and it has a getter for every field and no setters. Coordinates arrive as floats under Lat and
 * Lng.
 */
package com.obrevik.imp.datamodels.venue;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class VenueDetailModel implements Serializable {

    @JsonProperty("ServerName")
    String serverName;

    /**
     * The field keeps the underscore from its Venue_Id key, and getVenue_Id follows the same
     * spelling.
     */
    @JsonProperty("Venue_Id")
    String venue_Id;

    @JsonProperty("Country")
    String country;

    @JsonProperty("City")
    String city ;

    @JsonProperty("Address")
    String address;

    @JsonProperty("Zip")
    String zip;

    @JsonProperty("Email")
    String email;

    @JsonProperty("Website")
    String website;

    @JsonProperty("Phone")
    String phone;

    /**
     * Lat and Lng bind to float, so an absent key leaves 0.0, and values carry only about seven
     * significant decimal digits.
     */
    @JsonProperty("Lat")
    float lat;

    @JsonProperty("Lng")
    float lng;

    @JsonProperty("Custom")
    String custom;

    /**
     * Owner and Creator are Strings here, although VenueContentModel binds the same keys to int.
     */
    @JsonProperty("Owner")
    String owner;

    @JsonProperty("Creator")
    String creator;

    @JsonProperty("SystemType")
    String systemType;

    @JsonProperty("Flags")
    String flags;

    @JsonProperty("LastMod")
    String lastMod;

    @JsonProperty("description")
    String description;

    /**
     * imageLarge and map are single strings, while images and originalImages are string lists. An
     * absent list stays null rather than empty.
     */
    @JsonProperty("imageLarge")
    String imageLarge;

    @JsonProperty("images")
    List<String> images;

    @JsonProperty("map")
    String map;

    @JsonProperty("originalImages")
    List<String> originalImages;

    /**
     * Counts default to 0 and flags to false when their keys are missing, so a zero count can come
     * from either an absent key or a real zero.
     */
    @JsonProperty("FavoriteCount")
    int favoriteCount;

    @JsonProperty("WatchedCount")
    int watchedCount;

    @JsonProperty("IsFavorite")
    boolean isFavorite;

    @JsonProperty("IsWatched")
    boolean isWatched;


    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreator() {
        return creator;
    }

    public String getCustom() {
        return custom;
    }

    public String getEmail() {
        return email;
    }

    public String getFlags() {
        return flags;
    }

    public String getLastMod() {
        return lastMod;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public String getOwner() {
        return owner;
    }

    public String getPhone() {
        return phone;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getVenue_Id() {
        return venue_Id;
    }

    public String getWebsite() {
        return website;
    }

    public String getZip() {
        return zip;
    }

    public String getDescription() {
        return description;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public List<String> getImages() {
        return images;
    }

    public String getMap() {
        return map;
    }

    public List<String> getOriginalImages() {
        return originalImages;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getWatchedCount() {
        return watchedCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isWatched() {
        return isWatched;
    }
}
