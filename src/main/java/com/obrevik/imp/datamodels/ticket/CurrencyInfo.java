/*
 * Currency formatting settings read from a ticket response: the currency text, whether it follows
 * the amount, decimal places, both separators and the ISO name.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CurrencyInfo {

    @JsonProperty("Currency")
    String currency;

    /**
     * When true the currency text goes after the number instead of before it.
     */
    @JsonProperty("CurrencyPosAfter")
    boolean currencyPosAfter;

    /**
     * Number of digits shown after the decimal separator when formatting amounts.
     */
    @JsonProperty("DecimalPlaces")
    int decimalPlaces;

    @JsonProperty("DecimalSeparator")
    String decimalSeparator;

    @JsonProperty("ThousandSeparator")
    String thousandSeparator;

    @JsonProperty("ISOName")
    String ISOName;

    public String getISOName() {
        return ISOName;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCurrencyPosAfter() {
        return currencyPosAfter;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public String getThousandSeparator() {
        return thousandSeparator;
    }
}
