/*
 * Describes one price category within a sector, bound from PascalCase JSON keys such as
 * "Sector_Id" and "PriceCat_Id". Quantity is the only value with a setter, so callers can change
 * how many tickets are wanted after the list is deserialized.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PricesModel
{
    public String getName()
    {
        return name;
    }

    @JsonProperty("Name")
    String name;

    public int getSectorId()
    {
        return sectorId;
    }

    @JsonProperty("Sector_Id")
    int sectorId;

    public int getPriceCatId()
    {
        return priceCatId;
    }

    @JsonProperty("PriceCat_Id")
    int priceCatId;

    public int getPrice()
    {
        return price;
    }

    /**
     * The numeric Price and the display PriceString are separate keys, and nothing here keeps them
     * in step.
     */
    @JsonProperty("Price")
    int price;

    public String getPriceString()
    {
        return priceString;
    }

    @JsonProperty("PriceString")
    String priceString;

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    @JsonProperty("Quantity")
    int quantity;
}
