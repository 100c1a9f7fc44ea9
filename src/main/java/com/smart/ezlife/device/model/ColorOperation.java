/*
 * Models a color control whose value is a three-float array, and converts it to and from a device
 * command map under key, which defaults to "color". getCmd writes the array as h, s and b entries
 * only when colorType is "hsb". setCmd reads a command back: it clears the array on a missing or
 * empty entry and fills it only for "hsb". getValue and setValue share the array by reference, so
 * a change on either side shows up in the next command.
 */
package com.smart.ezlife.device.model;

import android.util.Log;

import com.smart.framework.util.JsonUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorOperation extends DeviceOperation implements Serializable {
    private String colorType;
    private String key = "color";

    private List<ColorOption> options;

    /**
     * Starts as h 0, s 0, b 1; null means no color is set, and getCmd then sends an empty inner
     * map.
     */
    private float[] rgbColors = {0,0,1};

    private static final long serialVersionUID = 1355412678793211251L;

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<ColorOption> getOptions() {
        return options;
    }

    public void setOptions(List<ColorOption> options) {
        this.options = options;
    }


    @Override
    public Object getValue() {
        return rgbColors;
    }

    @Override
    public void setValue(Object value) {
        // Any value that is not a float[] throws ClassCastException, while null is accepted and
        // clears the color. The array is kept as given, and getCmd reads indexes 0 to 2, so it
        // needs at least three entries.
        rgbColors = (float[]) value;
    }

    @Override
    public Map<String, Object> getCmd() {
        Map<String, Object> map = new HashMap<>();
        // For any colorType other than "hsb", or with the value cleared, the inner map stays
        // empty, so the command is {key: {}}.
        if("hsb".equals(colorType) && rgbColors != null) {
            map.put("h", rgbColors[0]);
            map.put("s", rgbColors[1]);
            map.put("b", rgbColors[2]);
        }
        Map<String, Object> cmd = new HashMap<>();
        cmd.put(key, map);
        return cmd;
    }

    @Override
    public void setCmd(Map<String, Object> cmd) {

        try {
            Object colorCmd = cmd.get(key);
            if(colorCmd != null){
                // The JSON round trip turns whatever object the command holds into a plain map.
                // For example, {h: 120, s: 0.5, b: 1} yields 120.0, 0.5 and 1.0, because each
                // value is parsed from its string form.
                Map<String,Object> colorMap = JsonUtil.jsonToMap(JsonUtil.toJson(colorCmd));
                if(colorMap.size() == 0){
                    rgbColors = null;
                    return;
                }
                if("hsb".equals(colorType)) {
                    if(rgbColors == null)
                        rgbColors = new float[3];
                    // A missing h, s or b key throws inside the try, and the exception is logged;
                    // any entries already written stay changed.
                    rgbColors[0] = Float.parseFloat(colorMap.get("h").toString());
                    rgbColors[1] = Float.parseFloat(colorMap.get("s").toString());
                    rgbColors[2] = Float.parseFloat(colorMap.get("b").toString());
                }
            } else
                rgbColors = null;
        } catch (Exception e) {
            Log.e("TAG----Color", e.getMessage());
        }

    }

    @Override
    public String toString() {
        return "ColorOperation{" +
                "colorType='" + colorType + '\'' +
                ", key='" + key + '\'' +
                ", options=" + options +
                ", rgbColors=" + Arrays.toString(rgbColors) +
                '}' + super.toString();
    }

    public class ColorOption implements Serializable {
        @Override
        public String toString() {
            return "ColorOption{" +
                    "id=" + id +
                    ", text='" + text + '\'' +
                    ", cmd=" + Arrays.toString(cmd) +
                    '}';
        }

        int id;
        String text;
        int[] cmd;

        private static final long serialVersionUID = 1354634678793870251L;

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

        public int[] getCmd() {
            return cmd;
        }

        public void setCmd(int[] cmd) {
            this.cmd = cmd;
        }
    }
}
