/*
 * Read-only holder of the title, subtitle and content strings that Jackson fills. It is
 * Serializable, so instances can go through Java serialization.
 */
package com.obrevik.imp.datamodels.news;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The texts of one news item in one language; they may contain HTML.
 */
public class TranslationModel implements Serializable {

    @JsonProperty("title")
    String title;
    @JsonProperty("subtitle")
    String subtitle;
    /**
     * Kept exactly as received: nothing here strips or escapes any HTML.
     */
    @JsonProperty("content")
    String content;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }
}
