package com.norbenia.projectframe.callback;

/**
 * Receives one value; usable wherever a {@link ValueCallback2} is expected.
 */
public interface ValueCallback<T> extends ValueCallback2<T> {
}
