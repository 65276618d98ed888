/*
 * Holds one image record decoded from JSON: an identifier, a path and five URL variants for the
 * original, crop, thumbnail, medium and big sizes. Each field has a getter, but only the original
 * URL has a setter, so it is the only value that can be replaced after decoding.
 */
package com.obrevik.imp.datamodels.media;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Image serializable information holder
 */
public class ImageModel implements Serializable {
    /**
     * The Image_Id key is kept as a string here and is never parsed into a number.
     */
    @JsonProperty("Image_Id")
    String imageId;
    @JsonProperty("ImagePath")
    String imagePath;
    @JsonProperty("ImageURLOriginal")
    String imageURLOriginal;
    @JsonProperty("ImageURLCrop")
    String imageURLCrop;
    @JsonProperty("ImageURLThumb")
    String imageURLThumb;
    @JsonProperty("ImageURLMedium")
    String imageURLMedium;
    @JsonProperty("ImageURLBig")
    String imageURLBig;

    public String getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageURLThumb() {
        return imageURLThumb;
    }

    public String getImageURLOriginal() {
        return imageURLOriginal;
    }

    public String getImageURLCrop() {
        return imageURLCrop;
    }

    public String getImageURLMedium() {
        return imageURLMedium;
    }

    public String getImageURLBig() {
        return imageURLBig;
    }

    public void setImageURLOriginal(String imageURLOriginal) {
        this.imageURLOriginal = imageURLOriginal;
    }
}
