/*
 * Holds one payment option read from JSON by Jackson. Each @JsonProperty maps a snake_case key
 * onto a package-private field, and every getter only returns its field. There are no setters, so
 * values stay as they were deserialized; a missing key leaves 0, false or null.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentMethods
{
    public int getMerchantId()
    {
        return merchantId;
    }

    /**
     * Read as an int, so a missing or null merchant_id becomes 0 rather than failing on a null
     * check later.
     */
    @JsonProperty("merchant_id")
    int merchantId;

    public String getId()
    {
        return id;
    }

    @JsonProperty("id")
    String id;

    public String getName()
    {
        return name;
    }

    @JsonProperty("name")
    String name;

    public String getDescription()
    {
        return description;
    }

    @JsonProperty("description")
    String description;

    public String getIcon()
    {
        return icon;
    }

    @JsonProperty("icon")
    String icon;

    public String getPaypath()
    {
        return paypath;
    }

    @JsonProperty("paypath")
    String paypath;

    public int getPayPathProp()
    {
        return payPathProp;
    }

    /**
     * The key "paypathprop" is an int kept apart from the String "paypath"; nothing here links the
     * two values.
     */
    @JsonProperty("paypathprop")
    int payPathProp;

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The four flags enabled, temp_disabled, disble_within_hours and time_disabled are stored
     * independently, and no method here combines them into one availability answer.
     */
    @JsonProperty("enabled")
    boolean enabled;

    public boolean isTempDisabled()
    {
        return tempDisabled;
    }

    @JsonProperty("temp_disabled")
    boolean tempDisabled;

    public boolean isDisbleWithinHours()
    {
        return disbleWithinHours;
    }

    @JsonProperty("disble_within_hours")
    boolean disbleWithinHours;

    public boolean isTimeDisabled()
    {
        return timeDisabled;
    }

    @JsonProperty("time_disabled")
    boolean timeDisabled;

    public String getAlt()
    {
        return alt;
    }

    @JsonProperty("alt")
    String alt;

    public boolean is2d()
    {
        return is2d;
    }

    /**
     * The key "is_2d" maps to a field with the same name as the getter is2d().
     */
    @JsonProperty("is_2d")
    boolean is2d;
}
