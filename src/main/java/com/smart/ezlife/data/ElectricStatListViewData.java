/*
 * Holds one row of an electricity statistics list: a timestamp string, numeric and display values,
 * a type code, and date parts split into year, month, day, hour and minute. Besides plain
 * accessors, getStartTimer and getEndTimer turn yearTime and monthTime into yyyyMM strings. The
 * start is the row's own month; the end is the month after it. getYear, getMonth,
 * getElectricityValue and getType return the same fields as the matching plain getters.
 */
package com.smart.ezlife.data;

import java.io.Serializable;

//电量统计列表项的显示数据
public class ElectricStatListViewData implements Serializable {

    private static final long serialVersionUID = 1354634678799011251L;

    //带日期的时间戳
    private String timer;

    /**
     * Numeric amount. valueString holds the display text and is set separately, so the two are not
     * kept in step.
     */
    private double value;

    //电量
    private String valueString;

    //数据类型：根据不同类型区分显示日、月
    private int beanType;

    //具体哪一天、哪一月
    private String date;


    //年份
    private String yearTime;
    //月份
    private String monthTime;
    //日子
    private int dayTime;
    //时间
    private String hourTime;
    //分钟
    private String minuteTime;
    private String detailTime;

    /**
     * Leaves every field at its default, so monthTime is null and getStartTimer/getEndTimer throw
     * until setMonthTime runs.
     */
    public ElectricStatListViewData() {
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public String getValueString() {
        return valueString;
    }

    public void setYearTime(String yearTime) {
        this.yearTime = yearTime;
    }

    public String getYearTime() {
        return yearTime;
    }

    /**
     * Assigns each argument to its field unchanged; the argument order differs from the field
     * order, with detailTime before the date parts.
     */
    public ElectricStatListViewData(String timer, double value, String valueString, int beanType, String date,
                                    String detailTime, String yearTime, String monthTime, int dayTime, String hourTime, String minuteTime) {
        this.timer = timer;
        this.value = value;
        this.valueString = valueString;
        this.beanType = beanType;
        this.date = date;
        this.detailTime = detailTime;

        this.yearTime = yearTime;
        this.monthTime = monthTime;
        this.dayTime = dayTime;
        this.hourTime = hourTime;
        this.minuteTime = minuteTime;
    }

    @Override
    public String toString() {
        return "ElectricStatListViewData{" +
                "timer='" + timer + '\'' +
                ", value=" + value +
                ", valueString='" + valueString + '\'' +
                ", beanType=" + beanType +
                ", date='" + date + '\'' +
                ", detailTime='" + detailTime + '\'' +
                ", yearTime='" + yearTime + '\'' +
                ", monthTime='" + monthTime + '\'' +
                ", dayTime='" + dayTime + '\'' +
                ", hourTime='" + hourTime + '\'' +
                ", minuteTime='" + minuteTime + '\'' +
                '}';
    }

    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

    public int getDayTime() {
        return dayTime;
    }

    public void setDetailTime(String detailTime) {
        this.detailTime = detailTime;
    }

    public String getDetailTime() {
        return detailTime;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setBeanType(int beanType) {
        this.beanType = beanType;
    }

    public void setDate(String date) {
        this.date = date;
    }


    public void setMonthTime(String monthTime) {
        this.monthTime = monthTime;
    }


    public void setHourTime(String hourTime) {
        this.hourTime = hourTime;
    }

    public void setMinuteTime(String minuteTime) {
        this.minuteTime = minuteTime;
    }

    public String getTimer() {
        return timer;
    }

    public double getValue() {
        return value;
    }

    public int getBeanType() {
        return beanType;
    }

    public String getMonthTime() {
        return monthTime;
    }


    public String getHourTime() {
        return hourTime;
    }

    public String getMinuteTime() {
        return minuteTime;
    }


    public String getDate() {
        return date;
    }


    /**
     * Returns yearTime, the same value as getYearTime.
     */
    public String getYear() {

        return yearTime;
    }

    public String getMonth() {
        return monthTime;
    }

    /**
     * Returns valueString, the same as getValueString.
     */
    public String getElectricityValue() {
        return valueString;
    }


    /**
     * monthTime must hold an integer string, or Integer.valueOf throws NumberFormatException;
     * yearTime is used as is. A monthTime of "7" is padded to "07" and appended to yearTime.
     */
    public String getStartTimer() {
        return yearTime + String.format("%02d", Integer.valueOf(monthTime));
    }

    /**
     * Month 12 rolls over to the year plus one, followed by "01". Any other month becomes yearTime
     * plus month + 1 padded to two digits, so monthTime "9" gives yearTime + "10". yearTime is
     * parsed as an integer only in the December case, so a non-numeric year throws only then.
     */
    public String getEndTimer() {
        if (Integer.valueOf(monthTime) == 12) {
            return (Integer.valueOf(getYear()) + 1) + "01";
        } else {
            return getYear() + String.format("%02d", Integer.valueOf(monthTime) + 1);
        }
    }

    /**
     * Returns beanType, the same as getBeanType.
     */
    public int getType() {
        return beanType;
    }


}
