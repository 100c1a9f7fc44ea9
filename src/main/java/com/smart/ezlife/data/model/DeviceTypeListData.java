/*
 * Reply whose payload is one string, kept as received with no parsing in this class.
 */
package com.smart.ezlife.data.model;

public class DeviceTypeListData extends BaseData {
    private String data;

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DeviceTypeListData{" +
                "data=" + data +
                '}';
    }
}
