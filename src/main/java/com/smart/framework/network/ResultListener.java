/*
 * Main-thread receiver for ResultHandler's raw response text or error message.
 */
package com.smart.framework.network;

public interface ResultListener {
    void onSuccess(String responseString, int requestCode);

    void onError(String msg, int requestCode);
}
