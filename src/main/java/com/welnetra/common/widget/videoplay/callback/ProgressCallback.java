package com.welnetra.common.widget.videoplay.callback;

/**
 * Progress of a long-running player task (e.g. a recording). The player calls onProgress,
 * onSuccess and onError; onSuccess hands on to onComplete and onError to onFailure, so a
 * subclass overrides whichever pair it names.
 */
public abstract class ProgressCallback<T> {

    /**
     * @param progress progress so far, e.g. recorded seconds
     */
    public void onProgress(int progress) {
    }

    public void onSuccess(T result) {
        onComplete(result);
    }

    public void onComplete(T result) {
    }

    public void onError(int code, String message) {
        onFailure(code, message);
    }

    public void onFailure(int code, String message) {
    }
}
