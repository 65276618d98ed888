/*
 * Holds one favorite item as Jackson reads it from JSON, with its id, name, image, points, ranking
 * and favorite count exposed through read-only getters.
 */
package com.obrevik.imp.datamodels.favorite;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FavoriteModel {
    @JsonProperty("Id")
    public int id;
    /**
     * The value from the isUser key is kept as a raw int, so callers compare the number
     * themselves.
     */
    @JsonProperty("isUser")
    public int user;
    @JsonProperty("Name")
    public String name;
    @JsonProperty("Points")
    public int points;
    @JsonProperty("Image")
    public String image;
    @JsonProperty("Ranking")
    public int ranking;
    @JsonProperty("FavoriteCount")
    public int favoriteCount;
    /**
     * This field is package-private, unlike the other fields, so code outside the package can read
     * it only through getAuditIconURL.
     */
    @JsonProperty("AuditIconURL")
    String auditIconURL;

    public int getId() {
        return id;
    }

    public int getUser() {
        return user;
    }

    public int getRanking() {
        return ranking;
    }

    public int getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getImage() {
        return image;
    }

    public String getAuditIconURL() {
        return auditIconURL;
    }
}
