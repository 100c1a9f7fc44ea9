/*
 * Reply carrying one int, the remaining SMS count, inside RemainderSmsCountBean; the count reads
 * as 0 when the bean is built without a value.
 */
package com.smart.ezlife.data.model;

public class RemainderSmsCountData extends BaseData {
    private RemainderSmsCountBean data;

    @Override
    public String toString() {
        return "RemainderSmsCountData{" +
                "data=" + data +
                '}';
    }

    public RemainderSmsCountBean getData() {
        return data;
    }

    public static class RemainderSmsCountBean {
        private int remainderSmsCount;

        public int getRemainderSmsCount() {
            return remainderSmsCount;
        }
    }
}
