/*
 * Holds one venue record that Jackson reads from JSON: address and contact strings, coordinates,
 * owner and creator numbers, image data, and favourite and watched state. It implements
 * Serializable, so instances can go through Java serialization. All values come in through the
 * annotated fields. The favourite and watched flags are the only ones that also have setters.
 */
package com.obrevik.imp.datamodels.venue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.media.ImageModelMain;

import java.io.Serializable;
import java.util.List;

public class VenueContentModel implements Serializable {

    @JsonProperty("Venue_Id")
    String venueId;
    @JsonProperty("ServerName")
    String serverName;
    @JsonProperty("Country")
    String country;
    @JsonProperty("City")
    String city;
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
     * Coordinates arrive as strings under CoordX and CoordY, unlike the float Lat/Lng in the other
     * venue models, so any numeric use must parse them first.
     */
    @JsonProperty("CoordX")
    String coordX;
    @JsonProperty("CoordY")
    String coordY;
    @JsonProperty("Custom")
    String custom;
    /**
     * Owner and Creator bind to int here but to String in VenueDetailModel under the same keys. A
     * non-numeric value in the JSON cannot bind to these fields.
     */
    @JsonProperty("Owner")
    int owner;
    @JsonProperty("Creator")
    int creator;
    @JsonProperty("SystemType")
    String systemType;
    @JsonProperty("Flags")
    String flags;
    @JsonProperty("LastMod")
    String lastMod;
    @JsonProperty("name_url")
    String nameUrl;
    /**
     * images holds ImageModelMain objects, and default_image is a separate single entry. A missing
     * key leaves either one null, not empty.
     */
    @JsonProperty("images")
    List<ImageModelMain> images;
    @JsonProperty("default_image")
    ImageModelMain defaultImage;
    @JsonProperty("url")
    String url;
    /**
     * sortOrder and FavoriteCount are primitives, so they read as 0 when their keys are absent.
     */
    @JsonProperty("sortOrder")
    int sortOrder;
    @JsonProperty("FavoriteCount")
    int favoriteCount;
    /**
     * IsFavorite and IsWatched default to false when absent. setFavorite and setWatched change
     * only this in-memory object.
     */
    @JsonProperty("IsFavorite")
    boolean isFavorite;
    @JsonProperty("IsWatched")
    boolean isWatched;


    public String getVenueId() {
        return venueId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }

    public String getCoordX() {
        return coordX;
    }

    public String getCoordY() {
        return coordY;
    }

    public String getCustom() {
        return custom;
    }

    public int getOwner() {
        return owner;
    }

    public int getCreator() {
        return creator;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getFlags() {
        return flags;
    }

    public String getLastMod() {
        return lastMod;
    }

    public String getNameUrl() {
        return nameUrl;
    }

    public List<ImageModelMain> getImages() {
        return images;
    }

    public ImageModelMain getDefaultImage() {
        return defaultImage;
    }

    public String getUrl() {
        return url;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

}
