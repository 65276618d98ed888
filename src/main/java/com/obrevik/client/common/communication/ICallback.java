/*
 * The callback contract driven by start(). When invoked from there, onFailed never receives null
 * params.
 */
package com.obrevik.client.common.communication;

import java.util.List;

/**
 * Receives the outcome of one API call. Pre and post run around the request on the main thread,
 * post before onSuccess/onFailed.
 */
public interface ICallback<T> {

    void onPreExecute() throws Exception;

    void onPostExecute() throws Exception;

    void onSuccess(T response);

    void onFailed(int errorCode, List params);
}
