package com.smart.ezlife.callback;

import com.smart.ezlife.data.model.BaseData;

public interface StatusCallback {
    void onAliasChanged(String alias);
    void onStatusChanged(BaseData status);
    void onUnbound(String message);
    void onStatusWarning(String warning);
    void onStatusInfo(String message);
    void onStatusReady(String devices);
}
