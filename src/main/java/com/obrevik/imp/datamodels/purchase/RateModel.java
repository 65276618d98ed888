package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes a rate, bound by Jackson from JSON or built by name alone. TicketModel holds these in
 * a String-keyed map.
 */
public class RateModel
{
    /**
     * Declaring the named constructor removes Java's implicit no-argument constructor, so this
     * empty one is what lets Jackson create instances.
     */
    public RateModel()
    {
    }

    /**
     * Builds a rate that has only a name; the explicit zeroes for id, calcType and rateValue match
     * Java's field defaults.
     */
    public RateModel(String _name)
    {
        name = _name;
        id = 0;
        calcType = 0;
        rateValue = 0;
    }

    public int getId()
    {
        return id;
    }

    @JsonProperty("id")
    int id;

    public String getName()
    {
        return name;
    }

    @JsonProperty("name")
    String name;

    public int getCalcType()
    {
        return calcType;
    }

    @JsonProperty("calc_type")
    int calcType;

    public float getRateValue()
    {
        return rateValue;
    }

    @JsonProperty("rate_value")
    float rateValue;
}
