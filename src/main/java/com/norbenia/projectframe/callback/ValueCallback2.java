package com.norbenia.projectframe.callback;

/**
 * Receives one value.
 */
public interface ValueCallback2<T> {
    void onReceiveValue(T value);
}
