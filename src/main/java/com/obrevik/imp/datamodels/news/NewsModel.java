/*
 * Holds one news item decoded from JSON: list, position and linked program identifiers, a date
 * range, approval and visibility values, image links, string-keyed image and translation maps, and
 * search, venue, type and rate text. All fields are package-private and have getters but no
 * setters, so nothing in this class changes an instance once it is filled. The dates are kept as
 * raw strings and are not parsed here.
 */
package com.obrevik.imp.datamodels.news;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.media.ImageWithSizeModel;

import java.io.Serializable;
import java.util.Map;

/**
 * News serializable information holder
 */
public class NewsModel implements Serializable {
    @JsonProperty("News_Id")
    int newsId;
    @JsonProperty("List")
    int list;
    @JsonProperty("Position")
    int position;
    @JsonProperty("Date_From")
    String dateFrom;
    @JsonProperty("Date_To")
    String dateTo;
    /**
     * Approved and Visible are plain ints, so a missing key leaves them at 0 rather than null.
     */
    @JsonProperty("Approved")
    int approved;
    @JsonProperty("Visible")
    int visible;
    @JsonProperty("NetProgram_Id")
    int netProgramId;
    @JsonProperty("ProgramType_Id")
    int programTypeId;
    @JsonProperty("ProgramSubtype_Id")
    int programSubtypeId;
    @JsonProperty("Link")
    String link;
    @JsonProperty("Image")
    String image;
    @JsonProperty("Image_Retina")
    String imageRetina;
    @JsonProperty("Image_Small")
    String imageSmall;
    /**
     * Image variants are keyed by string, and getImages returns this same map instance rather than
     * a copy.
     */
    @JsonProperty("images")
    Map<String, ImageWithSizeModel> images;
    @JsonProperty("ProgramPageChance")
    String programPageChance;
    /**
     * Translations are likewise a string-keyed map that getTranslations returns by reference.
     */
    @JsonProperty("translations")
    Map<String, TranslationModel> translations;
    @JsonProperty("search")
    String search;
    @JsonProperty("venue")
    String venue;
    @JsonProperty("type")
    String type;
    /**
     * Rate is held as text, so a caller that needs a number must parse it.
     */
    @JsonProperty("Rate")
    String rate;

    public int getNewsId() {
        return newsId;
    }

    public int getList() {
        return list;
    }

    public int getPosition() {
        return position;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public int getApproved() {
        return approved;
    }

    public int getVisible() {
        return visible;
    }

    public int getNetProgramId() {
        return netProgramId;
    }

    public int getProgramTypeId() {
        return programTypeId;
    }

    public int getProgramSubtypeId() {
        return programSubtypeId;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getImageRetina() {
        return imageRetina;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public Map<String, ImageWithSizeModel> getImages() {
        return images;
    }

    public String getProgramPageChance() {
        return programPageChance;
    }

    public Map<String, TranslationModel> getTranslations() {
        return translations;
    }

    public String getSearch() {
        return search;
    }

    public String getVenue() {
        return venue;
    }

    public String getType() {
        return type;
    }

    public String getRate() {
        return rate;
    }
}
