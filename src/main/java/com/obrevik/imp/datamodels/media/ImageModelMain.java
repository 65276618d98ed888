/*
 * Holds a default image record whose field names follow the service's capitalized keys. Only url
 * carries a JSON annotation, and only url can be read through a getter; the other fields have no
 * accessors in this class.
 */
package com.obrevik.imp.datamodels.media;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * ImageMain serializable information holder
 */
public class ImageModelMain implements Serializable {
    String Id;
    String Creator;
    String OriginalName;
    @JsonProperty("url")
    String url;
    String ThumbURL;
    String ImagePath;
    String CropParams;
    String ImageRank;
    String Width;
    String Height;
    String SystemType;
    String PathType;
    String Flags;
    String LastMod;
    String ThumbSize;
    String Tags;
    String Description;
    String Title;
    String Image_Id;
    String Owner;
    String ItemType;
    String Item_Id;

    public String getUrl() {
        return url;
    }
}
