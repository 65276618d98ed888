/*
 * Response of a transaction start, which Jackson reads into three strings: a redirect address,
 * post_array kept whole as one unparsed string, and the BasketSessionData value.
 */
package com.obrevik.imp.datamodels.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StartTransactionModel {

    /**
     * The BasketSessionData key is the same one used in the request models here, so this value can
     * be passed straight into the next request's constructor.
     */
    @JsonProperty("BasketSessionData")
    String basketSessionData;
    @JsonProperty("redirect_url")
    String redirectUrl;
    @JsonProperty("post_array")
    String postArray;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getPostArray() {
        return postArray;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }

}
