/*
 * Reply with electricity statistics grouped into three string-keyed maps of float values, one map
 * per field of ElectricStatBean, each returned directly without copying.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.util.Map;

public class ElectricStatData extends BaseData{
    private ElectricStatBean data;

    @Override
    public String toString() {
        return "ElectricStatData{" +
                "data=" + data +
                '}';
    }

    public ElectricStatBean getData() {
        return data;
    }

    public static class ElectricStatBean implements Serializable {
        private static final long serialVersionUID = 1354631278799011251L;

        /**
         * Each map stays null until it is assigned; the getters return the stored map itself, so a
         * caller that modifies it changes the bean's state.
         */
        private Map<String, Float> YEARS;
        private Map<String, Float> DAYS;
        private Map<String, Float> MONTHS;

        public Map<String, Float> getYEARS() {
            return YEARS;
        }

        public Map<String, Float> getDAYS() {
            return DAYS;
        }

        public Map<String, Float> getMONTHS() {
            return MONTHS;
        }
    }
}
