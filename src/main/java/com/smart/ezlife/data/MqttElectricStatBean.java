/*
 * Holds one electricity reading (current, voltage and power consumption) as doubles. It has an
 * empty constructor and one that takes int values. Field meanings come from the inline comments;
 * the class has no logic beyond accessors.
 */
package com.smart.ezlife.data;

import java.io.Serializable;

public class MqttElectricStatBean implements Serializable {


    private static final long serialVersionUID = 1354660667799011251L;


    //电流
    private double current;
    //电压
    private double voltage;
    //电量
    private double powerConsumption;

    public MqttElectricStatBean() {
    }

    /**
     * Takes ints, so fractional readings cannot be passed here. Each value widens to double, so
     * 220 becomes 220.0; set fractional values with the setters instead.
     */
    public MqttElectricStatBean(int current, int voltage, int powerConsumption) {
        this.current = current;
        this.voltage = voltage;
        this.powerConsumption = powerConsumption;
    }

    @Override
    public String toString() {
        return "MqttElectricStatBean{" +
                "current=" + current +
                ", voltage=" + voltage +
                ", powerConsumption=" + powerConsumption +
                '}';
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public void setPowerConsumption(double powerConsumption) {
        this.powerConsumption = powerConsumption;
    }

    public double getCurrent() {
        return current;
    }

    public double getVoltage() {
        return voltage;
    }

    public double getPowerConsumption() {
        return powerConsumption;
    }


}
