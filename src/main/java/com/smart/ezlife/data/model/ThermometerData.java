/*
 * Reply with one thermometer reading: temperature and humidity as Float, plus time, signal,
 * battery, power, sensor and online values as Integer. ThermometerBean has a getter and a setter
 * for each field, and data itself also has a setter, so code can build or patch a reading locally
 * as well as read one from a reply.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class ThermometerData extends BaseData {
    private ThermometerBean data;

    public ThermometerBean getData() {
        return data;
    }

    /**
     * Replaces the whole bean; passing null makes getData return null afterwards.
     */
    public void setData(ThermometerBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ThermometerData{" +
                "data=" + data +
                '}';
    }

    /**
     * Every field is a boxed type, so a value that is left out stays null rather than 0. Assigning
     * one to a primitive, as in int b = getBatteryCapacity(), throws NullPointerException when it
     * is null.
     */
    public static class ThermometerBean implements Serializable {
        private Float temperature; // 气温. float
        private Float humidity; // 湿度. float
        private Integer time; // 时间. Number
        private Integer currentTime; // 当前时间. Number
        /**
         * Both this and batteryCapacity are plain numbers here, and no range is checked when they
         * are set.
         */
        private Integer rssi; // 设备信号强度. number
        private Integer batteryCapacity; // 电池容量. number
        private Integer powerType; // 电源类型. number
        private Integer sensorType; // 传感器类型. number
        private Integer isOnline;//是否在线. number

        public Float getTemperature() {
            return temperature;
        }

        public void setTemperature(Float temperature) {
            this.temperature = temperature;
        }

        public Float getHumidity() {
            return humidity;
        }

        public void setHumidity(Float humidity) {
            this.humidity = humidity;
        }

        public Integer getTime() {
            return time;
        }

        public void setTime(Integer time) {
            this.time = time;
        }

        public Integer getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(Integer currentTime) {
            this.currentTime = currentTime;
        }

        public Integer getRssi() {
            return rssi;
        }

        public void setRssi(Integer rssi) {
            this.rssi = rssi;
        }

        public Integer getBatteryCapacity() {
            return batteryCapacity;
        }

        public void setBatteryCapacity(Integer batteryCapacity) {
            this.batteryCapacity = batteryCapacity;
        }

        public Integer getPowerType() {
            return powerType;
        }

        public void setPowerType(Integer powerType) {
            this.powerType = powerType;
        }

        public Integer getSensorType() {
            return sensorType;
        }

        public void setSensorType(Integer sensorType) {
            this.sensorType = sensorType;
        }

        public Integer getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(Integer isOnline) {
            this.isOnline = isOnline;
        }

        /**
         * String concatenation prints unset fields as null, which tells a missing reading apart
         * from a real 0 in logs.
         */
        @Override
        public String toString() {
            return "ThermometerBean{" +
                    "temperature=" + temperature +
                    ", humidity=" + humidity +
                    ", time=" + time +
                    ", currentTime=" + currentTime +
                    ", rssi=" + rssi +
                    ", batteryCapacity=" + batteryCapacity +
                    ", powerType=" + powerType +
                    ", sensorType=" + sensorType +
                    ", isOnline=" + isOnline +
                    '}';
        }
    }
}
