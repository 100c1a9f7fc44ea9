package com.smart.ezlife.callback;

import com.smart.ezlife.adapter.StatisticsAdapter;
import com.smart.ezlife.data.ElectricStatListViewData;

public interface ChannelCallback {
    void onChannelReset();
    void onChannelOpened(StatisticsAdapter adapter);
    void onChannelClosed(String data);
    void onChannelMessage(ElectricStatListViewData data);
    void onChannelPair(String title, String code);
    void onChannelName(String name);
}
