/*
 * Called with true when a request starts and false after it ends.
 */
package com.obrevik.client.common.communication;

/**
 * Drives a refresh indicator while a request runs.
 */
public interface IRefreshCallback {

    void setRefreshing(boolean refreshing);
}
