/*
 * Reply with temperature series for five ranges, each stored as a list of string lists in
 * ThermometerStatBean.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.util.List;

public class ThermometerStatData extends BaseData {
    /**
     * Each constant's value equals the name of one list field in ThermometerStatBean, so code
     * holding a range string can match it to the field of the same name. Renaming either side
     * breaks that pairing.
     */
    public static final String TODAY_RANG="TODAY";
    public static final String RECENT_24H_RANG="RECENT_24H";
    public static final String RECENT_WEEK_RANG="RECENT_WEEK";
    public static final String RECENT_MONTH_RANG="RECENT_MONTH";
    public static final String RECENT_CUSTOM="CUSTOM";

    private ThermometerStatBean data;

    public ThermometerStatBean getData() {
        return data;
    }

    public void setData(ThermometerStatBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ThermometerStatData{" +
                "data=" + data +
                '}';
    }

    public static class ThermometerStatBean implements Serializable {
        private static final long serialVersionUID = 1354631278799011251L;

        public List<List<String>> TODAY;
        public List<List<String>> RECENT_24H;
        public List<List<String>> RECENT_WEEK;
        public List<List<String>> RECENT_MONTH;
        public List<List<String>> CUSTOM;

    }
}
