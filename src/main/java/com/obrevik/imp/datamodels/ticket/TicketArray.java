/*
 * One line of a ticket request: sector, price category, price and quantity, serialized by Jackson
 * under snake_case keys.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.purchase.PricesModel;

public class TicketArray {

    @JsonProperty("sector_id")
    int sectorId;

    @JsonProperty("pricecat_id")
    int priceCatId;

    @JsonProperty("price")
    int price;

    @JsonProperty("quantity")
    int quantity;

    /**
     * Kept so Jackson can create instances, since declaring the other constructor removes the
     * implicit no-argument one.
     */
    public TicketArray(){}
    /**
     * Copies the four values from the PricesModel once, so later changes to that model do not
     * reach this object.
     */
    public TicketArray(PricesModel pricesModel){
        this.sectorId=pricesModel.getSectorId();
        this.priceCatId=pricesModel.getPriceCatId();
        this.price=pricesModel.getPrice();
        this.quantity=pricesModel.getQuantity();
    }



    public int getSectorId() {
        return sectorId;
    }

    public int getPricecatId() {
        return priceCatId;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Quantity is the only value that can change after construction.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
