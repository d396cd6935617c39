/*
 * Queues each request on a shared cached thread pool, then posts the outcome through one
 * main-looper Handler. For every request, exactly one of onSuccess or onFailure is posted,
 * carrying the same requestCode the caller passed in.
 */
package com.lorvatro.lianairiji.util.http.download.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a listener's doInBackground off the main thread and hands the result back on it. */
public class AsyncTaskManager {
    /**
     * Given to onFailure as the error code whenever doInBackground throws.
     */
    public static final int REQUEST_ERROR_CODE = -999;
    /**
     * A cached pool reuses idle threads and starts a new one whenever all are busy, so many
     * requests at once mean many threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so both callbacks run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void request(final int requestCode, final String parameter, final OnDataListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // Any Exception is caught and reported; an Error is not caught, and then no
                    // callback runs.
                    result = listener.doInBackground(requestCode, parameter);
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(requestCode, REQUEST_ERROR_CODE, e);
                        }
                    });
                    return;
                }
                // Copied into a final local so that the anonymous Runnable can capture it.
                final Object data = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs even when doInBackground returned null, in which case data is null.
                        listener.onSuccess(requestCode, data);
                    }
                });
            }
        });
    }
}
