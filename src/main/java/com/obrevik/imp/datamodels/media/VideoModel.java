/*
 * Holds one video entry decoded from JSON with a GUID, type, title and site URL, all kept as
 * strings and readable only through getters.
 */
package com.obrevik.imp.datamodels.media;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Video serializable information holder
 */
public class VideoModel implements Serializable {
    /**
     * Each annotation names the exact JSON key, so a field can be renamed without changing the
     * wire name.
     */
    @JsonProperty("VideoGUID")
    String videoGUID;
    @JsonProperty("VideoType")
    String videoType;
    @JsonProperty("VideoTitle")
    String videoTitle;
    @JsonProperty("SiteURL")
    String siteURL;

    public String getVideoGUID() {
        return videoGUID;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getSiteURL() {
        return siteURL;
    }
}
