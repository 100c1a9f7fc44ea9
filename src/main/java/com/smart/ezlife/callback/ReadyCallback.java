/*
 * Single listener method that reports a failed type list load with its error text.
 */
package com.smart.ezlife.callback;

public interface ReadyCallback {
    void onTypeListFailed(String error);
}
