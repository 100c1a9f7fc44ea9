package com.smart.ezlife.callback;

import com.smart.ezlife.data.model.BaseData;

public interface StatusCallback {
    void onStatusReset(String info);
    void onStatusChanged(BaseData status);
    void onStatusError(String error);
    void onStatusWarning(String warning);
    void onStatusInfo(String message);
    void onStatusReady(String devices);
}
