/*
 * Generic outcome callback: a typed success value, or an error code with a message.
 */
package com.welnetra.common.base;

public interface ResultListener<T> {

    void onSuccess(T t);

    void onError(int update_failed, String msg);

}
