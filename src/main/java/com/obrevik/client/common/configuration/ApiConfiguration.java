/*
 * Holds the connection settings and credentials that every call task reads when it builds a
 * request. Each field is volatile, so a value set on one thread, such as a token stored after
 * relogin, is seen by the next request on any background thread. The fields are updated
 * independently, so a reader may see old and new values mixed across fields.
 */
package com.obrevik.client.common.configuration;

/**
 * Where and how the API is reached. Timeouts are in milliseconds. One shared instance; the user
 * token is written and read on different threads.
 */
public class ApiConfiguration {

    private volatile String apiScheme;
    private volatile String apiHost;
    private volatile int apiPort;
    private volatile String apiPath;
    private volatile String apiVersion;
    /**
     * Until set, both timeouts are zero, which HttpURLConnection treats as no time limit.
     */
    private volatile int socketTimeout;
    private volatile int connectionTimeout;
    private volatile String appId;
    private volatile String userToken;

    public ApiConfiguration() {
    }

    public String getApiScheme() {
        return apiScheme;
    }

    public void setApiScheme(String apiScheme) {
        this.apiScheme = apiScheme;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public int getApiPort() {
        return apiPort;
    }

    public void setApiPort(int apiPort) {
        this.apiPort = apiPort;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * scheme://host[:port]path, the address every JSON call is posted to.
     */
    public String getBaseUrl() {
        return apiScheme + "://" + apiHost + (apiPort > 0 ? ":" + apiPort : "") + (apiPath != null ? apiPath : "");
    }
}
