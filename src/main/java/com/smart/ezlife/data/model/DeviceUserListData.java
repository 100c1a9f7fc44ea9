/*
 * Reply holding a public list of users bound to a device; each entry's fields are public, and role
 * starts at 0 unless it is overwritten.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.util.List;

public class DeviceUserListData extends BaseData {
    public List<DeviceUserBean> data;

    public static class DeviceUserBean implements Serializable {
        public long userId;
        public String contact;
        public int receiveAlarm;
        public int role = 0;
        public String deviceID;
        }

}
