/*
 * Fetches an absolute URL with a plain request and delivers the body text through the same start()
 * path as JSON calls, giving the callback the same pre/post sequence and error mapping. Only the
 * timeouts come from the API configuration: no token, form or envelope is involved, and failures
 * are not retried.
 */
package com.obrevik.client.common.network;

import com.obrevik.client.common.communication.IApiBase;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.client.common.configuration.ApiConfiguration;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.core.common.model.ApiCallResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A GET of an absolute URL whose body is handed over as a String, without envelope or relogin.
 */
public class ApiCallTaskString {

    private final IApiBase api;
    private final String url;
    private final ICallback<String> callback;

    /**
     * api is used only for its configuration. url must be absolute; a malformed one yields
     * INTERNAL_ERROR.
     */
    public ApiCallTaskString(IApiBase api, String url, ICallback<String> callback) {
        this.api = api;
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        ApiCallTaskJson.start(new Callable<ApiCallResult<String>>() {
            @Override
            public ApiCallResult<String> call() throws Exception {
                return ApiCallTaskString.this.call();
            }
        }, callback);
    }

    public ApiCallResult<String> call() throws UnknownHostException {
        ApiConfiguration cfg = api.getApiConfiguration();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(cfg.getConnectionTimeout());
            conn.setReadTimeout(cfg.getSocketTimeout());
            // getResponseCode sends the request. HttpURLConnection defaults to GET, so no method
            // is set.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new ApiCallResult<String>(ITPConstants.NETWORK_INVALID, null,
                        new ArrayList<String>(Arrays.asList("HTTP " + status)));
            }
            // On 200 the whole body, decoded as UTF-8 by readBody, becomes the payload, with no
            // error params.
            return new ApiCallResult<String>(ITPConstants.NO_ERRORS, ApiCallTaskJson.readBody(conn.getInputStream()), null);
        } catch (UnknownHostException e) {
            // Rethrown so start reports an unknown host under its own code rather than
            // NETWORK_INVALID.
            throw e;
        } catch (MalformedURLException e) {
            return ApiCallTaskJson.error(ITPConstants.INTERNAL_ERROR, e);
        } catch (IOException e) {
            return ApiCallTaskJson.error(ITPConstants.NETWORK_INVALID, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
