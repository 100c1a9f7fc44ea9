/*
 * Listener methods for statistics: a failure, the adapter to display, a loaded device id, a
 * clicked month entry, total and today summaries, and a channel name.
 */
package com.smart.ezlife.callback;

import com.smart.ezlife.adapter.StatisticsAdapter;
import com.smart.ezlife.data.ElectricStatListViewData;

public interface ChannelCallback {
    void onStatisticsFailed();
    void onStatisticsAdapter(StatisticsAdapter adapter);
    void onStatisticsLoaded(String deviceId);
    void onMonthClicked(ElectricStatListViewData data);
    void onSummary(String total, String today);
    void onChannelName(String name);
}
