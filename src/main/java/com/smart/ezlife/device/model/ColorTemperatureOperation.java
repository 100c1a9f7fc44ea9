package com.smart.ezlife.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Colour temperature control, in the device's own scale. The value is an Integer within options'
 * min and max, and the command is that value under key.
 */
public class ColorTemperatureOperation extends DeviceOperation implements Serializable {
    private String key;
    private ColorTemperatureRange options;
    /**
     * Null until setValue or setCmd gives it a value.
     */
    private Integer value;

    private static final long serialVersionUID = 135463467879120225L;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ColorTemperatureRange getOptions() {
        return options;
    }

    public void setOptions(ColorTemperatureRange options) {
        this.options = options;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * The argument must be an Integer. Any other type throws ClassCastException.
     */
    @Override
    public void setValue(Object value) {
        this.value = (Integer) value;
    }

    /**
     * Without a value the map is empty.
     */
    @Override
    public Map<String, Object> getCmd() {
        Map<String, Object> cmd = new HashMap<>();
        if (value != null) {
            cmd.put(key, value);
        }
        return cmd;
    }

    @Override
    public void setCmd(Map<String, Object> cmd) {
        try {
            Object obj = cmd.get(key);
            if (obj != null) {
                // Reported numbers arrive as Doubles from JSON, or as numeric strings; both are
                // read through their text, so 50.0 and "50" give 50.
                this.value = (int) Float.parseFloat(obj.toString());
            }
        } catch (Exception e) {
            // Failures are only printed, and the current value is kept.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ColorTemperatureOperation{" +
                "key='" + key + '\'' +
                ", options=" + options +
                ", value=" + value +
                '}' + super.toString();
    }

    public static class ColorTemperatureRange implements Serializable {
        private int min;
        private int max;

        private static final long serialVersionUID = 1354634678791202251L;

        @Override
        public String toString() {
            return "ColorTemperatureRange{" +
                    "min=" + min +
                    ", max=" + max +
                    '}';
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }
}
