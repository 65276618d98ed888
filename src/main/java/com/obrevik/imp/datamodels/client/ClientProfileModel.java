/*
 * Carries a client's profile between server and app, each field bound to JSON through the key
 * named on it. Fields are package-private and exposed here only through getters. The class
 * implements Serializable, so instances can go through Java serialization.
 */
package com.obrevik.imp.datamodels.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The client's profile as the server returns it; also sent as "buyer_data" when a transaction
 * starts. Birthdate is "yyyy-MM-dd HH:mm:ss" or null.
 */
public class ClientProfileModel implements Serializable {

    /**
     * Keys are lower case without separators, so "firstname" binds firstName. Renaming a field
     * leaves its key unchanged.
     */
    @JsonProperty("email")
    String email;
    @JsonProperty("firstname")
    String firstName;
    @JsonProperty("lastname")
    String lastName;
    @JsonProperty("nickname")
    String nickname;
    @JsonProperty("birthdate")
    String birthdate;
    @JsonProperty("country")
    String country;
    @JsonProperty("city")
    String city;
    @JsonProperty("zip")
    String zip;
    @JsonProperty("street")
    String street;
    @JsonProperty("phone")
    String phone;
    @JsonProperty("company")
    String company;
    @JsonProperty("remark")
    String remark;
    /**
     * A reply without this key leaves false, the default for boolean.
     */
    @JsonProperty("newsletter")
    boolean newsletter;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getStreet() {
        return street;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isNewsletter() {
        return newsletter;
    }
}
