/*
 * Models an on/off control whose state is an option id, which defaults to OPTION_OFF. getCmd finds
 * the option whose id equals the state and emits that option's command string under key. setCmd
 * does the reverse: it matches an incoming string against each option's cmd and stores that
 * option's id. options and key must be set before either conversion.
 */
package com.smart.ezlife.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerOperation extends DeviceOperation implements Serializable {
    public static final int OPTION_ON = 1;
    public static final int OPTION_OFF = 2;
    public static final String OPTION_ON_S = "ON";
    public static final String OPTION_OFF_S = "OFF";
    private int ids = OPTION_OFF;
    private String key;
    private List<PowerOption> options;

    private static final long serialVersionUID = 1354765378793211251L;

    @Override
    public String toString() {
        return "PowerOperation{" +
                "key='" + key + '\'' +
                ", options=" + options +
                ", ids=" + ids +
                '}' + super.toString();
    }

    public Object getValue() {
        return ids;
    }

    /**
     * The argument must be an Integer: null fails on unboxing, and other types throw
     * ClassCastException.
     */
    public void setValue(Object id) {
        this.ids = (Integer) id;
    }

    public PowerOperation() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<PowerOption> getOptions() {
        return options;
    }

    public void setOptions(List<PowerOption> options) {
        this.options = options;
    }

    @Override
    public Map<String, Object> getCmd() {
        // Example: with options {id 1, cmd "ON"} and {id 2, cmd "OFF"} and ids 2, the result is
        // {key: "OFF"}; if no id matches, the map is empty. options must be non-null here, because
        // this loop is outside any try.
        Map<String, Object> cmd = new HashMap<>();
        for (PowerOption option : options) {
            if (option.getId() == ids) {
                cmd.put(key, option.getCmd());
                break;
            }
        }
        return cmd;
    }

    @Override
    public void setCmd(Map<String, Object> cmd) {
        try {
            Object obj = cmd.get(key);
            if (obj != null) {
                // A non-String value, a null options list or a null option cmd throws; the
                // exception is caught and printed. An unmatched string leaves ids unchanged.
                String command = (String) obj;
                for (PowerOption option : options) {
                    if(option.getCmd().equals(command)){
                        this.ids = option.getId();
                        break;
                    }

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public class PowerOption implements Serializable {

        @Override
        public String toString() {
            return "PowerOption{" +
                    "id=" + id +
                    ", text='" + text + '\'' +
                    ", cmd=" + cmd +
                    '}';
        }

        int id;
        String text;
        String cmd;

        private static final long serialVersionUID = 1354634678789431251L;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }
    }
}
