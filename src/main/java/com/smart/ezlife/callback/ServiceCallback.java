/*
 * Listener methods for service start and stop status, a device event carrying DeviceBean data, and
 * the bound product adapter.
 */
package com.smart.ezlife.callback;

import com.smart.ezlife.adapter.ChooseProductAdapter;
import com.smart.ezlife.data.DeviceBean;

public interface ServiceCallback {
    void onServiceStopped(String status);
    void onServiceEvent(DeviceBean deviceData);
    void onServiceBound(ChooseProductAdapter adapter);
    void onServiceStarted(String status);
}
