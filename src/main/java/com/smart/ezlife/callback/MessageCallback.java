package com.smart.ezlife.callback;

import com.smart.ezlife.data.model.AddCountdownData;

public interface MessageCallback {
    void onItemChanged(String status);
    void onItemAdded(AddCountdownData.CountdownBean record);
    void onItemDeleted(String status);
    void onItemRemoved(AddCountdownData.CountdownBean record);
    void onItemSelected(String message);
}
