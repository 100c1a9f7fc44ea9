/*
 * Receives either the parsed response object or an error message string.
 */
package com.smart.ezlife.api;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(String msg);
}
