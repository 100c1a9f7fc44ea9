/*
 * Wraps a server reply whose payload is one countdown record, on top of the message, code and t
 * fields inherited from BaseData. The nested CountdownBean holds three ints with plain getters and
 * setters. It is also the element type of QueryCountdownListData, so a change to its fields
 * changes the shape of both replies.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class AddCountdownData extends BaseData {
    /**
     * No setter or constructor assigns this, so it is null on a plain new instance.
     */
    private CountdownBean data;

    @Override
    public String toString() {
        return "AddCountdownData{" +
                "data=" + data +
                '}';
    }

    public CountdownBean getData() {
        return data;
    }

    public static class CountdownBean implements Serializable {
        private static final long serialVersionUID = 1354634656123211251L;

        private int currentTime;
        private int countDownTime;
        private int powerState;

        @Override
        public String toString() {
            return "QueryCountdownBean{" +
                    "currentTime=" + currentTime +
                    ", countDownTime=" + countDownTime +
                    ", powerState=" + powerState +
                    '}';
        }

        public int getCurrentTime() {
            return currentTime;
        }

        public int getCountDownTime() {
            return countDownTime;
        }

        public void setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
        }

        public void setCountDownTime(int countDownTime) {
            this.countDownTime = countDownTime;
        }

        public int getPowerState() {
            return powerState;
        }

        public void setPowerState(int powerState) {
            this.powerState = powerState;
        }
    }
}
