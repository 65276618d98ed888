/*
 * Holds one promotion item, either read fully from JSON or built locally around an HTML string.
 * Every identifier, including Item_Id, PB_Id and TicketIssuer_Id, is kept as a string, and the
 * getters return each value as stored.
 */
package com.obrevik.imp.datamodels.promotion;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PromotionContent {

    @JsonProperty("ItemType")
    String itemType;
    @JsonProperty("Item_Id")
    String itemId;
    @JsonProperty("PB_Id")
    String pbId;
    @JsonProperty("TicketIssuer_Id")
    String ticketIssuerId;
    @JsonProperty("Title")
    String title;
    @JsonProperty("Subtitle")
    String subtitle;
    @JsonProperty("Image")
    String image;
    @JsonProperty("HtmlContent")
    String htmlContent;

    /**
     * Jackson uses this no-argument constructor when reading a response, and any field without a
     * matching key stays null.
     */
    public PromotionContent() {
    }

    /**
     * Sets only htmlContent, and every other field stays null.
     */
    public PromotionContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPbId() {
        return pbId;
    }

    public String getTicketIssuerId() {
        return ticketIssuerId;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }
}
