/*
 * One venue entry that Jackson reads from lowercase keys such as name, city, lat and lng, along
 * with ordering values, counts, and favourite and watched flags. VenueContainerModel holds these
 * entries in its nested maps. Values are read through getters, and setLat and setLng are the only
 * setters, so the coordinates are the only values that can be replaced afterwards.
 */
package com.obrevik.imp.datamodels.venue;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class VenueModel {

    @JsonProperty("id")
    int id;

    @JsonProperty("name")
    String name;

    @JsonProperty("name_url")
    String nameUrl;

    @JsonProperty("city")
    String city;

    @JsonProperty("cnt")
    int cnt;

    @JsonProperty("lat")
    float lat;

    @JsonProperty("lng")
    float lng;

    /**
     * The field is capitalised to match its key, and getSystemType returns it. Here it is an int,
     * while VenueContentModel keeps SystemType as a String.
     */
    @JsonProperty("SystemType")
    int SystemType;

    /**
     * Both lists are declared as ArrayList rather than List, so Jackson creates ArrayList
     * instances. A missing key leaves the list null.
     */
    @JsonProperty("images")
    ArrayList<String> images;

    @JsonProperty("originalImages")
    ArrayList<String> originalImages;

    @JsonProperty("imageLarge")
    String imageLarge;

    @JsonProperty("country")
    String country;

    @JsonProperty("address")
    String address;

    @JsonProperty("zip")
    String zip;

    /**
     * sortOrder, fixed and sortOrderFixed are bound straight from the JSON; no ordering logic here
     * reads them.
     */
    @JsonProperty("sortOrder")
    int sortOrder;

    @JsonProperty("fixed")
    boolean fixed;

    @JsonProperty("sortOrderFixed")
    int sortOrderFixed;

    @JsonProperty("FavoriteCount")
    int favoriteCount;

    @JsonProperty("WatchedCount")
    int watchedCount;

    @JsonProperty("IsFavorite")
    boolean isFavorite;

    @JsonProperty("IsWatched")
    boolean isWatched;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameUrl() {
        return nameUrl;
    }

    public String getCity() {
        return city;
    }

    public int getCnt() {
        return cnt;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public int getSystemType() {
        return SystemType;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<String> getOriginalImages() {
        return originalImages;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isFixed() {
        return fixed;
    }

    public int getSortOrderFixed() {
        return sortOrderFixed;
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

    /**
     * Each setter replaces the value read from JSON with no range check, so any float is stored,
     * including NaN.
     */
    public void setLat(float newLat) {
        this.lat = newLat;
    }


    public void setLng(float newLng) {
        this.lng = newLng;
    }
}
