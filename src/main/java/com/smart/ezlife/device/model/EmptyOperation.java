/*
 * A control with no state: setValue and setCmd ignore their input and getValue returns null.
 * getCmd returns a new empty map on each call, never null.
 */
package com.smart.ezlife.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EmptyOperation extends DeviceOperation implements Serializable {
    private static final long serialVersionUID = 1354765378793211251L;

    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {

    }

    public EmptyOperation() {
    }

    @Override
    public Map<String, Object> getCmd() {
        return new HashMap<>();
    }

    @Override
    public void setCmd(Map<String, Object> cmd) {

    }

    public class BlankOption implements Serializable {

        private static final long serialVersionUID = 1354634678789431251L;

    }
}
