/*
 * Holds a buyer's contact, shipping and billing details, which Jackson reads and writes through
 * the annotated fields under the snake_case keys named in each annotation. The fields form three
 * groups: plain contact and address keys, keys prefixed shipping_, and keys prefixed billing_. The
 * class has getters only, so values come in through the annotated fields.
 */
package com.obrevik.imp.datamodels.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Every field is a String, billing_need_checked included, so no number or boolean conversion
 * happens here. A key that is missing from the JSON leaves its field null.
 */
public class BuyerData {

    @JsonProperty("email")
    String email;
    @JsonProperty("phone")
    String phone;
    /**
     * The annotation decides the JSON key, not the field name, so renaming firstName in Java keeps
     * the firstname key unchanged.
     */
    @JsonProperty("firstname")
    String firstName;
    @JsonProperty("lastname")
    String lastName;
    @JsonProperty("country")
    String country;
    @JsonProperty("city")
    String city;
    @JsonProperty("street")
    String street;
    @JsonProperty("zip")
    String zip;

    /**
     * The shipping_ group repeats the main address and adds a comment field. Nothing here copies
     * one group into the other, so each is filled only from its own keys.
     */
    @JsonProperty("shipping_country")
    String shippingCountry;
    @JsonProperty("shipping_comment")
    String shippingComment;
    @JsonProperty("shipping_email")
    String shippingEmail;
    @JsonProperty("shipping_lastname")
    String shippingLastName;
    @JsonProperty("shipping_firstname")
    String shippingFirstName;
    @JsonProperty("shipping_phone")
    String shippingPhone;
    @JsonProperty("shipping_city")
    String shippingCity;
    @JsonProperty("shipping_zip")
    String shippingZip;
    @JsonProperty("shipping_street")
    String shippingStreet;

    /**
     * This value stays as whatever text the JSON held and is never turned into a boolean.
     */
    @JsonProperty("billing_need_checked")
    String billingNeedChecked;
    @JsonProperty("billing_name")
    String billingName;
    /**
     * The field name capitalises Number while the key stays billing_taxnumber. Only a change to
     * the annotation would break the mapping.
     */
    @JsonProperty("billing_taxnumber")
    String billingTaxNumber;
    @JsonProperty("billing_city")
    String billingCity;
    @JsonProperty("billing_zip")
    String billingZip;
    @JsonProperty("billing_street")
    String billingStreet;
    @JsonProperty("billing_country")
    String billingCountry;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getShippingCountry() {
        return shippingCountry;
    }

    public String getShippingComment() {
        return shippingComment;
    }

    public String getShippingEmail() {
        return shippingEmail;
    }

    public String getShippingLastName() {
        return shippingLastName;
    }

    public String getShippingFirstName() {
        return shippingFirstName;
    }

    public String getShippingPhone() {
        return shippingPhone;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public String getShippingZip() {
        return shippingZip;
    }

    public String getShippingStreet() {
        return shippingStreet;
    }

    public String getBillingNeedChecked() {
        return billingNeedChecked;
    }

    public String getBillingName() {
        return billingName;
    }

    public String getBillingTaxNumber() {
        return billingTaxNumber;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public String getBillingStreet() {
        return billingStreet;
    }

    public String getBillingCountry() {
        return billingCountry;
    }
}
