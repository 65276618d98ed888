/*
 * Holds one actor entry decoded from JSON: id, name parts, a URL name, the actor type and its id,
 * an image reference, a sort order, a thumbnail URL, a favorite count, and favorite and watched
 * flags. The fields are public and also have getters, so code can read or overwrite them directly
 * even though there are no setters.
 */
package com.obrevik.imp.datamodels.person;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Actor serializable holder
 */
public class ActorModel implements Serializable {
    /**
     * The field keeps the JSON key's spelling, and so does its getter, getActor_Id. Unlike in
     * PersonModel, the id is an int here.
     */
    @JsonProperty("Actor_Id")
    public int Actor_Id;
    @JsonProperty("FirstName")
    public String firstName;
    @JsonProperty("LastName")
    public String lastName;
    @JsonProperty("NameURL")
    public String nameURL;
    @JsonProperty("ActorType_Id")
    public int actorTypeId;
    @JsonProperty("ActorType")
    public String actorType;
    @JsonProperty("Image_Id")
    public int imageId;
    @JsonProperty("ImagePath")
    public String imagePath;
    @JsonProperty("SortOrder")
    public int sortOrder;
    @JsonProperty("ThumbURL")
    public String thumbURL;
    @JsonProperty("FavoriteCount")
    public int favoriteCount;
    /**
     * The boolean getters are named isFavorite and isWatched to match the fields, rather than
     * using a get prefix.
     */
    @JsonProperty("IsFavorite")
    public boolean isFavorite;
    @JsonProperty("IsWatched")
    public boolean isWatched;

    public int getActor_Id() {
        return Actor_Id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNameURL() {
        return nameURL;
    }

    public int getActorTypeId() {
        return actorTypeId;
    }

    public String getActorType() {
        return actorType;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getThumbURL() {
        return thumbURL;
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
}
