/*
 * The result of one API call, either read from the server's JSON or built locally for network and
 * internal errors.
 */
package com.obrevik.core.common.model;

import java.util.List;

/**
 * The reply envelope: error_code 0 means success and payload holds the reply; otherwise
 * error_params fill the format arguments of the error message.
 */
public class ApiCallResult<T> {

    /**
     * Public fields named exactly as the JSON keys let the reply bind directly; the no-argument
     * constructor serves that binding.
     */
    public int error_code;

    public T payload;

    public List<String> error_params;

    public ApiCallResult() {
    }

    public ApiCallResult(int error_code, T payload, List<String> error_params) {
        this.error_code = error_code;
        this.payload = payload;
        this.error_params = error_params;
    }
}
