/*
 * Jackson-filled holder of an image URL with its width and height, exposed through getters.
 */
package com.obrevik.imp.datamodels.media;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One rendition of a news image: its URL and pixel size.
 */
public class ImageWithSizeModel implements Serializable {

    @JsonProperty("src")
    String src;
    /**
     * Stays 0 when the JSON has no width, because the primitive int keeps its default.
     */
    @JsonProperty("width")
    int width;
    @JsonProperty("height")
    int height;

    public String getSrc() {
        return src;
    }

    public int getWidth() {
        return width;
    }
}
