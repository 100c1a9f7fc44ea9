/*
 * Reply carrying a list of scheduled task records. Each DelayTaskBean has a setter and a getter
 * for every field except powerState, which has only a getter, so code building a task locally
 * cannot set it through this class. The list and the week array are handed out as the stored
 * objects, not copies.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DelayTaskData extends BaseData {
    /**
     * Null on a plain new instance, since nothing here assigns it, so callers need a null check
     * before iterating.
     */
    private List<DelayTaskBean> data;

    @Override
    public String toString() {
        return "DelayTaskData{" +
                "data=" + data +
                '}';
    }

    public List<DelayTaskBean> getData() {
        return data;
    }

    public static class DelayTaskBean implements Serializable {
        private static final long serialVersionUID = 1354097678793211251L;

        private String taskId;
        private int time;
        /**
         * setWeek stores the caller's array and getWeek returns it as is, so edits made through
         * either side change the stored task.
         */
        private int[] week;
        private int switchFlag;
        private int powerState;
        private int frequency;
        private String userId;

        /**
         * Arrays.toString prints week as, for example, [1, 3, 5], or as null when unset; time is
         * printed inside quotes even though it is an int.
         */
        @Override
        public String toString() {
            return "DelayTaskBean{" +
                    ", frequency=" + frequency +
                    ", taskId='" + taskId + '\'' +
                    ", time='" + time + '\'' +
                    ", week=" + Arrays.toString(week) +
                    ", switchFlag=" + switchFlag +
                    ", userId='" + userId + '\'' +
                    ", powerState=" + powerState +
                    '}';
        }

        public int getPowerState() {
            return powerState;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setWeek(int[] week) {
            this.week = week;
        }

        public void setSwitchFlag(int switchFlag) {
            this.switchFlag = switchFlag;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getTaskId() {
            return taskId;
        }

        public int getTime() {
            return time;
        }

        public int[] getWeek() {
            return week;
        }

        public int getSwitchFlag() {
            return switchFlag;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getUserId() {
            return userId;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }
}
