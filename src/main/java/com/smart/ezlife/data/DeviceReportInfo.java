package com.smart.ezlife.data;

import java.io.Serializable;

/**
 * Serializable holder of four public String fields, with no behavior.
 */
public class DeviceReportInfo implements Serializable {

    public String vn;
    public String manufacture;
    public String mac;
    public String ssid;


}
