package com.galsania.avlib.callback;

/**
 * Result of an asynchronous media-layer request, e.g. a P2P link (T = Connection).
 * It may be called on the native event thread.
 */
public interface Callback<T> {

    /**
     * The request succeeded.
     *
     * @param result the result object, e.g. the established connection
     */
    void onSuccess(T result);

    /**
     * The request failed.
     *
     * @param code    the media-layer error code (e.g. 8194 link failed, 12297/12304 no permission)
     * @param message the device id or a message describing the failure
     */
    void onFailure(long code, String message);
}
