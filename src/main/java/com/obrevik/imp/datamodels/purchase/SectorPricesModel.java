/*
 * Wraps the prices reply for a sector: a list of PricesModel entries plus price bounds. The fields
 * are public and also have getters, so they can be read or replaced directly.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SectorPricesModel
{
    public List<PricesModel> getPrices()
    {
        return prices;
    }

    /**
     * Stays null if the "Prices" key is absent, so callers iterating it must allow for null.
     */
    @JsonProperty("Prices")
    public List<PricesModel> prices;

    public String getMinPrice()
    {
        return minPrice;
    }

    /**
     * The bounds arrive as Strings; only the minimum also has a numeric form, MinPriceNum.
     */
    @JsonProperty("MinPrice")
    public String minPrice;

    public String getMaxprice()
    {
        return maxprice;
    }

    @JsonProperty("Maxprice")
    public String maxprice;

    public int getMinPriceNum()
    {
        return minPriceNum;
    }

    @JsonProperty("MinPriceNum")
    public int minPriceNum;
}
