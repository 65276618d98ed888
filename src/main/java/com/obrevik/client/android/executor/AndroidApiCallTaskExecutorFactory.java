/*
 * Supplies Android threading: a daemon pool from the base class for requests and a main-looper
 * executor for callbacks, so callbacks may touch views.
 */
package com.obrevik.client.android.executor;

import android.os.Handler;
import android.os.Looper;

import com.obrevik.client.common.communication.ApiCallTaskExecutorFactory;

import java.util.concurrent.Executor;

/**
 * Requests run in parallel on a pool of background threads; callbacks are posted to the main
 * looper.
 */
public class AndroidApiCallTaskExecutorFactory extends ApiCallTaskExecutorFactory {

    private final Executor background = newDaemonPool();

    private final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // The Handler is bound to the main looper, so posted commands run on the UI thread in
            // the order they were posted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public AndroidApiCallTaskExecutorFactory() {
    }

    @Override
    public Executor getBackgroundExecutor() {
        return background;
    }

    @Override
    public Executor getCallbackExecutor() {
        return mainThread;
    }
}
