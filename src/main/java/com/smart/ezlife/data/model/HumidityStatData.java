/*
 * Reply with humidity series for three ranges, each a list of float lists; unlike most replies
 * here, it also has a setter for data.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.util.List;

public class HumidityStatData extends BaseData {
    private HumidityStatBean data;

    public HumidityStatBean getData() {
        return data;
    }

    public void setData(HumidityStatBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HumidityStatData{" +
                "data=" + data +
                '}';
    }

    public static class HumidityStatBean implements Serializable {
        private static final long serialVersionUID = 1354631278799011251L;

        /**
         * This class fixes neither the length nor the meaning of the inner lists, and each field
         * stays null when it is not filled.
         */
        public List<List<Float>> TODAY;
        public List<List<Float>> RECENT_WEEK;
        public List<List<Float>> RECENT_MONTH;
    }
}
