/*
 * Return addresses that Jackson writes as the return_url object of a transaction start request.
 * The fields have defaults and no setters.
 */
package com.obrevik.imp.datamodels.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReturnUrl {
    @JsonProperty("success")
    String success = "http://www.ticketshop.example/articles/457/mobile-app";
    @JsonProperty("fail")
    String fail = "";
    @JsonProperty("trylater")
    String tryLater = "";
    @JsonProperty("error")
    String error = "";

    public String getSuccess() {
        return success;
    }

    public String getFail() {
        return fail;
    }

    public String getTryLater() {
        return tryLater;
    }

    public String getError() {
        return error;
    }
}
