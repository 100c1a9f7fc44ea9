/*
 * Reply whose payload is a single DeviceBean; data stays null on a plain new instance because
 * nothing here assigns it.
 */
package com.smart.ezlife.data.model;

import com.smart.ezlife.data.DeviceBean;

public class DeviceInfoData extends BaseData {
    private DeviceBean data;

    @Override
    public String toString() {
        return "DeviceInfoData{" +
                "data=" + data +
                '}';
    }

    public DeviceBean getData() {
        return data;
    }
}
