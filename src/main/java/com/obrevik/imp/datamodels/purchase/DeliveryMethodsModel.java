/*
 * Jackson-filled delivery option, holding an id, a display name and a price.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One delivery option of the basket, keyed by its id in GetBasketModel.
 */
public class DeliveryMethodsModel {

    /**
     * id has no getter; PayActivity uses the map key instead.
     */
    @JsonProperty("id")
    String id;
    @JsonProperty("name")
    String name;
    /**
     * Kept as the server's string and shown verbatim; PayActivity allows for it being null or
     * empty.
     */
    @JsonProperty("price")
    String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
