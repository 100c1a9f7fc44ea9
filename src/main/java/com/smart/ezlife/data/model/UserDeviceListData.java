/*
 * Reply holding a list of DeviceBean entries; the list is null on a plain new instance, so callers
 * need a null check before iterating.
 */
package com.smart.ezlife.data.model;

import com.smart.ezlife.data.DeviceBean;

import java.util.List;

public class UserDeviceListData extends BaseData {
    private List<DeviceBean> data;

    @Override
    public String toString() {
        return "UserDeviceListData{" +
                "data=" + data +
                '}';
    }

    public List<DeviceBean> getData() {
        return data;
    }
}
