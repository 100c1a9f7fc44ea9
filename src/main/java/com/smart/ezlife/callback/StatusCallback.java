/*
 * Listener methods for alias changes and rename confirmation, device user info, unbinding, request
 * errors and plain messages.
 */
package com.smart.ezlife.callback;

import com.smart.ezlife.data.model.BaseData;

public interface StatusCallback {
    void onAliasChanged(String alias);
    void onDeviceUserInfo(BaseData userInfo);
    void onUnbound(String message);
    void onRequestFailed(String error);
    void onRenameConfirmed(String alias);
    void onMessage(String message);
}
