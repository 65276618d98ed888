/*
 * Holds the full profile of one person decoded from JSON: identity and name, birth and record
 * fields, an image list plus a default image, profile text in full and limited forms, current and
 * past program links, favorite and watched counts and flags, a URL name and a sort order. The
 * nested ImageModel, ImageModelMain and PersonProgramModel types are also Serializable, so the
 * object graph can go through Java serialization as long as the list instances can too. Every
 * field has a getter, but only the two flags have setters.
 */
package com.obrevik.imp.datamodels.person;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.media.ImageModelMain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Person event serializable information holder
 */
public class PersonModel implements Serializable {
    /**
     * Unlike ActorModel, this class keeps the actor id as a string.
     */
    @JsonProperty("Actor_Id")
    String actorId;
    @JsonProperty("FirstName")
    String firstName;
    @JsonProperty("LastName")
    String lastName;
    @JsonProperty("Birth")
    String birth;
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
    /**
     * Declared as ArrayList rather than List, so the getter exposes that concrete type and returns
     * the same list instance.
     */
    @JsonProperty("images")
    ArrayList<ImageModel> images;
    @JsonProperty("default_image")
    ImageModelMain defaultImage;
    @JsonProperty("url")
    String url;
    @JsonProperty("info")
    String info;
    @JsonProperty("info_limited")
    String infoLimited;
    /**
     * Current and past programs come from separate JSON arrays of PersonProgramModel entries, and
     * each list stays null when its key is absent.
     */
    @JsonProperty("actual_programs")
    List<PersonProgramModel> actualPrograms;
    @JsonProperty("past_programs")
    List<PersonProgramModel> pastPrograms;
    @JsonProperty("FavoriteCount")
    int favoriteCount;
    @JsonProperty("WatchedCount")
    int watchedCount;
    @JsonProperty("IsFavorite")
    boolean isFavorite;
    @JsonProperty("IsWatched")
    boolean isWatched;
    @JsonProperty("name_url")
    String nameUrl;
    @JsonProperty("sortOrder")
    int sortOrder;

    public String getActorId() {
        return actorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirth() {
        return birth;
    }

    public String getOwner() {
        return owner;
    }

    public String getCreator() {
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

    public ArrayList<ImageModel> getImages() {
        return images;
    }

    public ImageModelMain getDefaultImage() {
        return defaultImage;
    }

    public String getUrl() {
        return url;
    }

    public String getInfo() {
        return info;
    }

    public String getInfoLimited() {
        return infoLimited;
    }

    public List<PersonProgramModel> getActualPrograms() {
        return actualPrograms;
    }

    public List<PersonProgramModel> getPastPrograms() {
        return pastPrograms;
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

    public String getNameUrl() {
        return nameUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Only the favorite and watched flags can change after decoding, and these setters leave
     * FavoriteCount and WatchedCount untouched.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }
}
