/*
 * A control without state or command: both setters do nothing, and getValue and getCmd both return
 * null.
 */
package com.smart.ezlife.device.model;

import java.io.Serializable;
import java.util.Map;

public class NoopOperation extends DeviceOperation implements Serializable {
    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {

    }

    @Override
    public Map<String, Object> getCmd() {
        return null;
    }

    @Override
    public void setCmd(Map<String, Object> cmd) {

    }
}
