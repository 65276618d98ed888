/*
 * Status response for a transaction in progress. Jackson reads it from capitalised keys such as
 * Transaction_Id and RedirectURL into string fields that are exposed by getters.
 */
package com.obrevik.imp.datamodels.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TransactionInProgressModel{

    /**
     * This key is Transaction_Id, while the request model uses transaction_id. Jackson matches
     * keys by exact case by default, so each annotation must keep its own form.
     */
    @JsonProperty("Transaction_Id")
    String transactionId;
    @JsonProperty("Status")
    String status;
    @JsonProperty("Flags")
    String flags;
    @JsonProperty("RedirectURL")
    String redirectURL;
    @JsonProperty("BasketSessionData")
    String basketSessionData;

    public String getTransaction_Id() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getFlags() {
        return flags;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }
}
