package com.galsania.avlib.callback;

/**
 * Result of {@code MediaControl.initialize(...)}.
 */
public abstract class InitCallback {

    /**
     * The media library and, if requested, the P2P service were initialised.
     */
    public abstract void onInitSuccess();

    /**
     * The media library could not be initialised.
     *
     * @param code the non-zero result of the native initialisation
     */
    public abstract void onInitFailed(long code);
}
