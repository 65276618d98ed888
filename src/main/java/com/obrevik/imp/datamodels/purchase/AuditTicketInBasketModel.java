/*
 * Holds the reply to a basket ticket request: a status code, a success flag, and the basket id and
 * session data, which the basket parameter models in this package also send.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AuditTicketInBasketModel {

    @JsonProperty("status_id")
    int statusId;
    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("BasketSessionData")
    String basketSessionData;
    @JsonProperty("basket_id_changed")
    boolean basketIdChanged;
    /**
     * The JSON key is spelled successfull, and the annotation must match that spelling exactly for
     * the flag to be read; a missing key reads as false.
     */
    @JsonProperty("successfull")
    boolean successfull;

    public boolean isSuccessfull() {
        return successfull;
    }

    public boolean isBasketIdChanged() {
        return basketIdChanged;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getBasketId() {
        return basketId;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }
}
