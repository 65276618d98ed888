/*
 * Decides which threads run call tasks and their callbacks. A platform installs its implementation
 * through setImplementation. start() asks getImplementation on every call, so a newly set
 * implementation applies from the next request. When none is installed, the first call creates and
 * stores a fallback, which stays in use until replaced.
 */
package com.obrevik.client.common.communication;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Supplies the threads the call tasks use: requests run on the background executor, callbacks
 * on the callback executor. Without a platform implementation, requests run on a daemon pool and
 * callbacks on the request thread.
 */
public abstract class ApiCallTaskExecutorFactory {

    /**
     * Volatile, so an implementation set on one thread is seen by tasks started on other threads.
     */
    private static volatile ApiCallTaskExecutorFactory implementation;

    public static void setImplementation(ApiCallTaskExecutorFactory implementation) {
        ApiCallTaskExecutorFactory.implementation = implementation;
    }

    public static ApiCallTaskExecutorFactory getImplementation() {
        if (implementation == null) {
            implementation = new ApiCallTaskExecutorFactory() {
                private final ExecutorService pool = newDaemonPool();

                @Override
                public Executor getBackgroundExecutor() {
                    return pool;
                }

                @Override
                public Executor getCallbackExecutor() {
                    // Runs the command inline, so callbacks execute on the background thread that
                    // finished the request, not on a UI thread.
                    return new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            command.run();
                        }
                    };
                }
            };
        }
        return implementation;
    }

    /**
     * A growing pool of daemon threads, so parallel requests do not wait for each other.
     */
    protected static ExecutorService newDaemonPool() {
        // Idle threads are reused and end after sixty idle seconds, as with any cached thread
        // pool. Daemon threads do not keep the JVM from exiting.
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-call");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public abstract Executor getBackgroundExecutor();

    public abstract Executor getCallbackExecutor();
}
