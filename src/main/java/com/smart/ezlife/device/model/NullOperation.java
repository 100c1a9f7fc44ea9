/*
 * Stateless control: setValue and setCmd ignore input, while getValue and getCmd yield null, so
 * callers must expect a null command.
 */
package com.smart.ezlife.device.model;

import java.io.Serializable;
import java.util.Map;

public class NullOperation extends DeviceOperation implements Serializable {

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
