package com.jalrazo.magnifyingglass.magnifier.base.task;

import android.os.Handler;
import android.os.Looper;

import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;

/**
 * Runs doWork off the main thread. onStart comes before it, and onSuccess or onError (when doWork
 * throws) after it, both on the main thread. The task is not idle while a run is under way.
 */
public abstract class AsyncLoadTask<Params, Result> {

    public interface LoadCallback<T> {
        void onStart();

        void onSuccess(T result);

        void onError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean idle = true;
    private LoadCallback<Result> callback;

    protected abstract Result doWork(Params... params);

    public void setCallback(LoadCallback<Result> callback) {
        this.callback = callback;
    }

    public boolean isIdle() {
        return idle;
    }

    @SafeVarargs
    public final void start(Params... params) {
        idle = false;
        if (callback != null) {
            callback.onStart();
        }
        new Thread(() -> {
            try {
                Result result = doWork(params);
                mainHandler.post(() -> {
                    idle = true;
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
                mainHandler.post(() -> {
                    idle = true;
                    if (callback != null) {
                        callback.onError();
                    }
                });
            }
        }).start();
    }
}
