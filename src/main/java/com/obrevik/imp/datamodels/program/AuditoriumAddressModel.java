/*
 * Holds a venue address read from the JSON keys ZipCode, Street, Country and City, with read-only
 * getters and a one-line toString.
 */
package com.obrevik.imp.datamodels.program;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AuditoriumAddressModel implements Serializable {

    @JsonProperty("ZipCode")
    String ZipCode;
    @JsonProperty("Street")
    String Street;
    @JsonProperty("Country")
    String Country;
    @JsonProperty("City")
    String City;

    public String getZipCode() {
        return ZipCode;
    }

    public String getStreet() {
        return Street;
    }

    public String getCountry() {
        return Country;
    }

    public String getCity() {
        return City;
    }

    @Override
    public String toString() {
        // Joins the fields as country, zip code, city, street, with single spaces between them; a
        // field missing from the JSON stays null and prints as the text null.
        return Country + " " + ZipCode + " " + City + " " + Street;
    }
}
