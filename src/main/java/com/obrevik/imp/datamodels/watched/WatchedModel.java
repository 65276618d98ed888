/*
 * Single watched entry deserialised from PascalCase JSON keys: an ID, source, ranking and
 * preference number, an item type, a display name, an image and two delivery flags, all readable
 * only through getters.
 */
package com.obrevik.imp.datamodels.watched;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WatchedModel {
    /**
     * Absent numeric keys deserialise to 0 and absent booleans to false, so a 0 ID cannot be told
     * apart from a missing one.
     */
    @JsonProperty("Id")
    int Id;

    @JsonProperty("ItemType")
    String ItemType;

    @JsonProperty("Source_Id")
    int Source_Id;

    @JsonProperty("Ranking")
    int Ranking;

    @JsonProperty("Preference")
    int Preference;

    @JsonProperty("Name")
    String Name;

    @JsonProperty("IsEmail")
    boolean IsEmail;

    @JsonProperty("IsPush")
    boolean IsPush;

    @JsonProperty("Image")
    String Image;

    public int getId() {
        return Id;
    }

    public String getItemType() {
        return ItemType;
    }

    public int getSource_Id() {
        return Source_Id;
    }

    public int getRanking() {
        return Ranking;
    }

    public int getPreference() {
        return Preference;
    }

    public String getName() {
        return Name;
    }

    public boolean isEmail() {
        return IsEmail;
    }

    public boolean isPush() {
        return IsPush;
    }

    public String getImage() {
        return Image;
    }
}
