package com.smart.ezlife.presenter;

/**
 * Contract for a device's summary and its statistics over a time range and period.
 */
public interface DataPresenter {

    public abstract void loadSummary(String deviceId);

    public abstract void loadStatistics(String deviceId, long startTime, long endTime, String period);

    public abstract void reloadStatistics(String deviceId, long startTime, long endTime, String period);

}
