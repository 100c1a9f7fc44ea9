/*
 * Reply holding a list of countdown records that reuses AddCountdownData.CountdownBean as its
 * element type, so both replies share one record shape.
 */
package com.smart.ezlife.data.model;

import java.util.List;

public class QueryCountdownListData extends BaseData {
    private List<AddCountdownData.CountdownBean> data;

    public List<AddCountdownData.CountdownBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "QueryCountdownListData{" +
                "data=" + data +
                '}';
    }
}
