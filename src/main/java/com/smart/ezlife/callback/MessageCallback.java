/*
 * Listener methods for countdown records: a record added or loaded, a delete status, and request
 * or delete failures.
 */
package com.smart.ezlife.callback;

import com.smart.ezlife.data.model.AddCountdownData;

public interface MessageCallback {
    void onRequestFailed(String message);
    void onItemAdded(AddCountdownData.CountdownBean record);
    void onItemDeleted(String status);
    void onItemLoaded(AddCountdownData.CountdownBean record);
    void onDeleteFailed(String message);
}
