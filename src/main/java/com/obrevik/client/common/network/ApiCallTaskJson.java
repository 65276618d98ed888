/*
 * Performs one remote function call and turns every outcome into an ApiCallResult. send() builds
 * the form, posts it and parses the envelope. call() wraps send() and, on a non-zero error code,
 * asks the API to relogin, sending once more if a new token was obtained. start(), shared with
 * ApiCallTaskString, brackets a task with the callback's pre and post hooks and maps exceptions to
 * error results. Network failures come back as results, except an unknown host, which is thrown up
 * to start.
 */
package com.obrevik.client.common.network;

import com.obrevik.client.common.communication.ApiCallTaskExecutorFactory;
import com.obrevik.client.common.communication.IApiBase;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.client.common.configuration.ApiConfiguration;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.core.common.model.ApiCallResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One remote JSON call: a form-urlencoded POST to the configured base URL naming the function,
 * answered by an ApiCallResult envelope. execute() runs it in the background and reports on the
 * callback executor; call() runs it on the current thread.
 */
public class ApiCallTaskJson<P, R> {

    /** Set while reloginOnDemand runs, so the inner get_token call does not relogin again. */
    private static final ThreadLocal<Boolean> IN_RELOGIN = new ThreadLocal<Boolean>();

    private final IApiBase api;
    private final String method;
    private final P request;
    private final Class<R> responseClass;
    private final ICallback<R> callback;

    /**
     * request may be null, in which case the request parameter is left out of the form. callback
     * may be null, and execute() then just runs the call.
     */
    public ApiCallTaskJson(IApiBase api, String method, P request, Class<R> responseClass, ICallback<R> callback) {
        this.api = api;
        this.method = method;
        this.request = request;
        this.responseClass = responseClass;
        this.callback = callback;
    }

    public void execute() {
        start(new Callable<ApiCallResult<R>>() {
            @Override
            public ApiCallResult<R> call() throws Exception {
                return ApiCallTaskJson.this.call();
            }
        }, callback);
    }

    /**
     * At most one retry. Example: an expired token gives a non-zero code, reloginOnDemand gets a
     * new token and returns true, and the second send's result is returned whatever its code. The
     * double cast is needed because generics forbid casting ApiCallResult<R> straight to
     * ApiCallResult<Object>.
     */
    @SuppressWarnings("unchecked")
    public ApiCallResult<R> call() throws UnknownHostException {
        ApiCallResult<R> result = send();
        if (result.error_code != 0 && IN_RELOGIN.get() == null) {
            boolean renewed;
            // Cleared in finally so a failing relogin cannot leave this pooled thread marked,
            // which would block relogin for later calls on it.
            IN_RELOGIN.set(Boolean.TRUE);
            try {
                renewed = api.reloginOnDemand((ApiCallResult<Object>) (ApiCallResult<?>) result);
            } finally {
                IN_RELOGIN.remove();
            }
            if (renewed) {
                // send() reads the configuration afresh, so a token the relogin stored there is
                // the one sent.
                result = send();
            }
        }
        return result;
    }

    private ApiCallResult<R> send() throws UnknownHostException {
        ApiConfiguration cfg = api.getApiConfiguration();
        String form;
        try {
            // Parameters in order: function name, request JSON only when present, format, version,
            // token and app id. addParam sends null values as empty strings.
            StringBuilder sb = new StringBuilder();
            addParam(sb, ITPConstants.REQUEST_PARAM_FUNCTION_NAME, method);
            if (request != null) {
                addParam(sb, ITPConstants.REQUEST_PARAM_REQUEST, JsonHelper.toString(request));
            }
            addParam(sb, ITPConstants.REQUEST_PARAM_FORMAT, ITPConstants.FORMAT_JSON);
            addParam(sb, ITPConstants.REQUEST_PARAM_VERSION, cfg.getApiVersion());
            addParam(sb, ITPConstants.REQUEST_PARAM_TOKEN, cfg.getUserToken());
            addParam(sb, ITPConstants.REQUEST_PARAM_APP_ID, cfg.getAppId());
            form = sb.toString();
        } catch (IOException e) {
            // Only serializing the request or an unsupported charset can throw here; both are
            // local errors, hence INTERNAL_ERROR rather than a network code.
            return error(ITPConstants.INTERNAL_ERROR, e);
        }

        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(cfg.getBaseUrl()).openConnection();
            conn.setConnectTimeout(cfg.getConnectionTimeout());
            conn.setReadTimeout(cfg.getSocketTimeout());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] out = form.getBytes(ITPConstants.ENCODING_UTF8);
            // Fixed-length streaming sends the body without buffering it first, and the declared
            // count must match the bytes written next.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(out);
            } finally {
                os.close();
            }
            // Any status other than 200 becomes NETWORK_INVALID with a single param such as "HTTP
            // 503", and the body is not read.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new ApiCallResult<R>(ITPConstants.NETWORK_INVALID, null,
                        new ArrayList<String>(Arrays.asList("HTTP " + status)));
            }
            body = readBody(conn.getInputStream());
        } catch (UnknownHostException e) {
            throw e;
        } catch (MalformedURLException e) {
            return error(ITPConstants.INTERNAL_ERROR, e);
        } catch (IOException e) {
            return error(ITPConstants.NETWORK_INVALID, e);
        } finally {
            // Releases the connection on every path, including the early returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            ApiCallResult<R> result = JsonHelper.resultFromString(body, responseClass);
            // Error replies without error_params get an empty list, matching the results built
            // locally.
            if (result.error_code != 0 && result.error_params == null) {
                result.error_params = new ArrayList<String>();
            }
            return result;
        } catch (Exception e) {
            return error(ITPConstants.INTERNAL_ERROR, e);
        }
    }

    /**
     * Example: after "a=1", name q with value "x y&z" appends "&q=x+y%26z". The separator is added
     * only once the builder is non-empty.
     */
    private static void addParam(StringBuilder sb, String name, String value) throws IOException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, ITPConstants.ENCODING_UTF8)).append('=')
                .append(URLEncoder.encode(value != null ? value : "", ITPConstants.ENCODING_UTF8));
    }

    /**
     * Collects the whole stream in 8 KB chunks and decodes only at the end, so a multi-byte UTF-8
     * character split across chunks stays intact. The stream is closed even when a read fails.
     */
    static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), ITPConstants.ENCODING_UTF8);
        } finally {
            in.close();
        }
    }

    /**
     * The exception's message becomes the single error param, falling back to toString() when the
     * message is null.
     */
    static <T> ApiCallResult<T> error(int code, Exception e) {
        List<String> params = new ArrayList<String>();
        params.add(e.getMessage() != null ? e.getMessage() : e.toString());
        return new ApiCallResult<T>(code, null, params);
    }

    /**
     * Runs onPreExecute on the calling thread, the task on the background executor, then
     * onPostExecute and onSuccess/onFailed on the callback executor. An unknown host is code 2,
     * any other exception code 1.
     */
    static <T> void start(final Callable<ApiCallResult<T>> task, final ICallback<T> cb) {
        // A failing pre hook is logged and ignored, so the request still runs.
        if (cb != null) {
            try {
                cb.onPreExecute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final ApiCallTaskExecutorFactory executors = ApiCallTaskExecutorFactory.getImplementation();
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ApiCallResult<T> result;
                try {
                    result = task.call();
                } catch (UnknownHostException e) {
                    result = new ApiCallResult<T>(ITPConstants.NETWORK_ERROR, null, new ArrayList<String>());
                } catch (Exception e) {
                    result = error(ITPConstants.INTERNAL_ERROR, e);
                }
                // Without a callback the task still runs, and its result is dropped here.
                if (cb == null) {
                    return;
                }
                final ApiCallResult<T> done = result;
                executors.getCallbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The post hook runs before the outcome is delivered, so UI indicators
                            // are already off when onSuccess or onFailed acts.
                            cb.onPostExecute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (done.error_code == 0) {
                            cb.onSuccess(done.payload);
                        } else {
                            // error_params can still be null for results the task builds itself,
                            // so an empty list is passed instead of null.
                            cb.onFailed(done.error_code,
                                    done.error_params != null ? done.error_params : new ArrayList<String>());
                        }
                    }
                });
            }
        });
    }
}
