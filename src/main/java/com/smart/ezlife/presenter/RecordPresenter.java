package com.smart.ezlife.presenter;

import android.content.Context;

import com.smart.ezlife.adapter.StatisticsAdapter;
import com.smart.ezlife.api.ElectricStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.ChannelCallback;
import com.smart.ezlife.data.ElectricStatListViewData;
import com.smart.ezlife.data.model.ElectricStatData;
import com.smart.ezlife.data.model.ElectricStatTotalData;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads a plug's electricity records: the running total and today's use, and the monthly list
 * grouped by year with the newest month first. Results go to the ChannelCallback.
 */
public class RecordPresenter implements DataPresenter {

    private Context context;
    private ElectricStatApi repository;
    private ChannelCallback view;
    /**
     * Created with the first list and handed to the view once; later loads replace its items.
     */
    private StatisticsAdapter adapter;
    private List<ElectricStatListViewData> items = new ArrayList<>();

    public RecordPresenter(Context context, ChannelCallback callback) {
        this.context = context;
        this.repository = new ElectricStatApi(context);
        this.view = callback;
    }

    /**
     * Shows the total and today's use with two decimals through onSummary(total, today).
     */
    @Override
    public void loadSummary(String deviceId) {
        repository.getElectricStatSum(deviceId, new ResultCallback<ElectricStatTotalData>() {
            @Override
            public void onSuccess(ElectricStatTotalData data) {
                if (data != null && data.isSuccess() && data.getData() != null) {
                    view.onSummary(data.getData().getTotals(), data.getData().getTodays());
                } else {
                    ToastUtils.show(context, data != null ? data.getCode() : 0);
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * First load of the monthly list, with the loading dialog.
     */
    @Override
    public void loadStatistics(final String deviceId, long startTime, long endTime, String period) {
        repository.getElectricStat(deviceId, startTime, endTime, period, statisticsCallback(deviceId));
    }

    /**
     * Reload of the monthly list for a pull-to-refresh, without the loading dialog.
     */
    @Override
    public void reloadStatistics(final String deviceId, long startTime, long endTime, String period) {
        repository.getElectricStatOnline(deviceId, startTime, endTime, period, statisticsCallback(deviceId));
    }

    private ResultCallback<ElectricStatData> statisticsCallback(final String deviceId) {
        return new ResultCallback<ElectricStatData>() {
            @Override
            public void onSuccess(ElectricStatData data) {
                onStatistics(deviceId, data);
            }

            @Override
            public void onFailure(String error) {
                view.onStatisticsFailed();
            }
        };
    }

    /**
     * A good reply fills the list and ends with onStatisticsLoaded; any other reply shows its code and
     * ends with onStatisticsFailed.
     */
    private void onStatistics(String deviceId, ElectricStatData data) {
        if (data != null && data.isSuccess() && data.getData() != null) {
            showMonths(data.getData().getMONTHS());
            view.onStatisticsLoaded(deviceId);
        } else {
            ToastUtils.show(context, data != null ? data.getCode() : 0);
            view.onStatisticsFailed();
        }
    }

    /**
     * Keys are months in yyyyMM form, for example "201803". Each year gets a header row, and each
     * month row carries its year, month number ("3") and value ("1.50"). A null map shows an empty
     * list.
     */
    private void showMonths(Map<String, Float> months) {
        List<String> keys = new ArrayList<>();
        if (months != null) {
            keys.addAll(months.keySet());
        }
        // yyyyMM keys sort by time as text; reversed, the newest month comes first.
        Collections.sort(keys, Collections.reverseOrder());

        DecimalFormat df = new DecimalFormat("0.00");
        List<ElectricStatListViewData> list = new ArrayList<>();
        String lastYear = null;
        for (String key : keys) {
            String year = DateUtils.reformatDate(key, "yyyyMM", "yyyy");
            String month = DateUtils.reformatDate(key, "yyyyMM", "M");
            // Keys that are not yyyyMM are skipped.
            if (year == null || month == null) {
                continue;
            }
            if (!year.equals(lastYear)) {
                ElectricStatListViewData yearRow = new ElectricStatListViewData();
                yearRow.setBeanType(StatisticsAdapter.TYPE_YEAR);
                yearRow.setYearTime(year);
                list.add(yearRow);
                lastYear = year;
            }
            Float value = months.get(key);
            double monthValue = value != null ? value : 0;
            ElectricStatListViewData monthRow = new ElectricStatListViewData();
            monthRow.setBeanType(StatisticsAdapter.TYPE_MONTH);
            monthRow.setTimer(key);
            monthRow.setYearTime(year);
            monthRow.setMonthTime(month);
            monthRow.setValue(monthValue);
            monthRow.setValueString(df.format(monthValue));
            list.add(monthRow);
        }
        items = list;

        if (adapter == null) {
            adapter = new StatisticsAdapter(context);
            // A month row tap opens that month's chart through onMonthClicked.
            adapter.setOnItemClickListener((v, position, id) -> view.onMonthClicked(items.get(position)));
            view.onStatisticsAdapter(adapter);
        }
        adapter.setItems(items);
    }
}
