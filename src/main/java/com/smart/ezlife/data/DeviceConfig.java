/*
 * Carries a device's service settings as mapped to and from JSON. tSet and hSet are three-element
 * lists in step, min, max order, as DeviceBean.getConfig fills them. copy builds a separate
 * instance whose lists are new ArrayLists holding the same Float elements, so adding to or
 * removing from one config's list does not change the other's.
 */
package com.smart.ezlife.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//定义与设备服务配置相关的属性，该类是json与实体类之间转换的载体
public class DeviceConfig implements Serializable {

    //属性与json一一对应
    private int statReportDuration;

    //列表表示参数依次为 ： 调节步长，最小值，最大值
    private List<Float> tSet;

    //列表表示参数依次为 ： 调节步长，最小值，最大值
    private List<Float> hSet;

    //是否开启消息推送服务
    private int receivePush;

    //温度单位
    private int temperatureUnit;

    public int getStatReportDuration() {
        return statReportDuration;
    }

    public void setStatReportDuration(int statReportDuration) {
        this.statReportDuration = statReportDuration;
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change this config.
     */
    public List<Float> gettSet() {
        return tSet;
    }

    public void settSet(List<Float> tSet) {
        this.tSet = tSet;
    }

    public List<Float> gethSet() {
        return hSet;
    }

    public void sethSet(List<Float> hSet) {
        this.hSet = hSet;
    }

    public int getReceivePush() {
        return receivePush;
    }

    public void setReceivePush(int receivePush) {
        this.receivePush = receivePush;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    @Override
    public String toString() {
        return "DeviceConfig{" +
                "statReportDuration=" + statReportDuration +
                ", tSet=" + tSet +
                ", hSet=" + hSet +
                ", receivePush=" + receivePush +
                ", temperatureUnit=" + temperatureUnit +
                '}';
    }


    //返回一个复制的属性相同的对象
    public DeviceConfig copy() {
        DeviceConfig config = new DeviceConfig();
        config.setStatReportDuration(statReportDuration);
        // A null list stays null in the copy. A non-null one gets a fresh list first and its
        // elements are added next, so the order matters: addAll on the getter would fail if the
        // new list were not set yet.
        config.settSet(tSet != null ? new ArrayList<Float>() : null);
        if (tSet != null) config.gettSet().addAll(tSet);
        config.sethSet(hSet != null ? new ArrayList<Float>() : null);
        if (hSet != null) config.gethSet().addAll(hSet);
        config.setTemperatureUnit(temperatureUnit);
        config.setReceivePush(receivePush);
        return config;
    }
}
