/*
 * Implemented by the API object handed to each call task, giving it connectivity state, relogin
 * and configuration.
 */
package com.obrevik.client.common.communication;

import com.obrevik.client.common.configuration.ApiConfiguration;
import com.obrevik.core.common.model.ApiCallResult;

/**
 * What the call tasks need from the API they run for.
 */
public interface IApiBase {

    boolean isOnline();

    /**
     * Returns true when a fresh token was obtained, so the failed call may be repeated.
     */
    boolean reloginOnDemand(ApiCallResult<Object> callResult);

    /**
     * Read on every send, so a token stored there applies from the next request.
     */
    ApiConfiguration getApiConfiguration();
}
