/*
 * Holds one value of the basket_array map in GetBasketModel: a product's name, URLs and location,
 * its tickets keyed by number, and a list of GetBasketEvent groups that each carry their own
 * ticket map. Jackson fills every field. basketItemId is the only field with a setter, so it is
 * the only one code can change after parsing.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ticket.BasketTicket;

import java.util.List;
import java.util.Map;

public class BasketArrayModel {

    @JsonProperty("name")
    String name;
    @JsonProperty("venue_url")
    String venueUrl;
    @JsonProperty("location")
    String location;
    @JsonProperty("safe_name")
    String safeName;
    @JsonProperty("url")
    String url;
    @JsonProperty("image_url")
    String imageUrl;
    @JsonProperty("non_event_product")
    boolean nonEventProduct;
    @JsonProperty("show_in_basket")
    boolean showInBasket;
    /**
     * JSON object keys are strings, and Jackson parses each one into an Integer, so a key that is
     * not numeric makes reading fail.
     */
    @JsonProperty("tickets")
    Map<Integer, BasketTicket> tickets;
    @JsonProperty("events")
    List<GetBasketEvent> events;
    @JsonProperty("basketItemId")
    int basketItemId;

    public String getName() {
        return name;
    }

    public String getSafeName() {
        return safeName;
    }

    public String getUrl() {
        return url;
    }

    public String getVenueUrl() {
        return venueUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public boolean isNonEventProduct() {
        return nonEventProduct;
    }

    public boolean isShowInBasket() {
        return showInBasket;
    }

    public Map<Integer, BasketTicket> getTickets() {
        return tickets;
    }

    public List<GetBasketEvent> getEvents() {
        return events;
    }

    public int getBasketItemId() {
        return basketItemId;
    }

    /**
     * Takes an Integer and unboxes it into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setBasketItemId(Integer basketItemId) {
        this.basketItemId = basketItemId;
    }
}
