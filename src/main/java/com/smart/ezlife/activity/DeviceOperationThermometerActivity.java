/*
 * Shows one thermometer device's live status and its temperature and humidity charts for 24 hours,
 * a week or a month. onStart fetches the newest reading, the chart data for the selected range and
 * the unread message count, and MQTT reports and events keep them current afterwards. Range data
 * flows from the stat API into chartCache. buildRangeData then turns the cached rows into
 * ValueBean series plus a ChartBounds on a TaskExecutor thread, and a show*Chart method draws them
 * on the UI thread and records selectedRange. bindViews must have run first, because every later
 * step uses its views and chart renderers.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.chart.ChartRenderer;
import com.smart.ezlife.chart.ValueBean;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.DeviceConfig;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.model.ThermometerData;
import com.smart.ezlife.data.model.ThermometerStatData;
import com.smart.ezlife.data.model.UnreadMsgCountData;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.TemperatureConverter;
import com.smart.ezlife.component.MyLineChart;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.BatteryView;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.TaskExecutor;
import com.smart.ezlife.mqtt.MqttMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The whole screen is scoped to device, which is taken once in onCreate; every other method reads
 * it without a null check, relying on onCreate having closed the screen when it was missing.
 */
public class DeviceOperationThermometerActivity extends EventActivity implements View.OnClickListener {

    private DeviceBean device = null;

    private TextView headerTv;
    private TextView msgCountTv;
    private TextView offlineTv;
    private RelativeLayout topStatusLayout;
    private BatteryView batteryView;
    private TextView batteryText;
    private TextView sensorText;
    private ImageView rssiIcon;
    private TextView checkInText;

    private TextView todayText;
    private TextView weekText;
    private TextView monthText;
    private View todayNav;
    private View weekNav;
    private View monthNav;
    private TextView thermoTempText;
    private TextView thermoHumText;
    private View tempWarningView;
    private View humWarningView;

    private MyLineChart tempChart;
    private MyLineChart humChart;
    private ChartRenderer tempChartHelper;
    private ChartRenderer humChartHelper;
    private TextView chartTempUnitText;

    /**
     * Names the range last drawn, not the tab last clicked: it changes only at the end of a
     * show*Chart call, so while a load is pending it still holds the previous range. The value is
     * one of RECENT_24H, RECENT_WEEK or RECENT_MONTH.
     */
    private String selectedRange = "RECENT_24H";
    private DeviceStatApi deviceApi;

    //图表范围缓存
    private Map<String, ThermometerStatData.ThermometerStatBean> chartCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Marks ranges with a stat request in flight. An entry is put before the request and removed
     * in both callbacks, so a second request for the same range is not sent while one is pending;
     * loadRange instead draws whatever the cache holds for it.
     */
    private Map<String, Boolean> loadingRanges = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before the content view so the header and status bar match
        // from the first frame.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));
        setContentView(R.layout.activity_device_operation_thermometer);
        // The device comes from a static on MyApp rather than from the intent; if it is unset the
        // screen finishes and returns before the API and views are created.
        device = MyApp.navigator;
        if (device == null) {
            finish();
            return;
        }
        deviceApi = new DeviceStatApi(this);
        // Must follow the device check, since bindViews reads the device config to pick the
        // temperature unit label.
        bindViews();

    }

    @Override
    protected void onStart() {
        // Runs on each return to the screen, so status, the current range and the message count
        // are refetched every time; the range load passes fromNet true to skip the cache and
        // always ask the network unless that range is already loading.
        super.onStart();
        String name = getDeviceTitle();
        headerTv.setText(name);
        fetchLatestStatus();
        loadRange(true, selectedRange);
        refreshMsgCount();
    }

    //获取最新状态
    private void fetchLatestStatus() {
        // Failures are ignored, so the status header keeps whatever it last showed, or stays in
        // its layout state on first open.
        deviceApi.getNewestTemperatureHumidity(true, device.getDeviceID(), new ResultCallback<ThermometerData>() {
            @Override
            public void onSuccess(ThermometerData result) {
                bindStatus(result);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    //获取历史数据
    private void loadRange(final boolean fromNet, final String range) {
        // Since && binds tighter than ||, this reads (not fromNet and cached) or loading. A cached
        // range is drawn straight from cache only when fromNet is false; a range that is already
        // loading is drawn from whatever the cache holds, possibly nothing, which gives the
        // empty-bounds chart. Every other case sends a request.
        if (!fromNet && chartCache.containsKey(range) || loadingRanges.containsKey(range)) {
            scheduleRangeLoad(range);
        } else {
            loadingRanges.put(range, true);
            // Both callbacks clear the loading mark before scheduling the draw, and the draw
            // happens even on failure, so a failed refresh keeps showing the older cached entry
            // for that range.
            deviceApi.getTemperatureHumidityStat(false, device.getDeviceID(), range, new ResultCallback<ThermometerStatData>() {
                @Override
                public void onSuccess(ThermometerStatData result) {
                    loadingRanges.remove(range);
                    // Only a successful, non-null result replaces the cache entry; a null or
                    // unsuccessful result leaves the previous entry in place.
                    if (result != null && result.isSuccess()) {
                        chartCache.put(range, result.getData());
                    }
                    scheduleRangeLoad(range);
                }

                @Override
                public void onFailure(String msg) {
                    loadingRanges.remove(range);
                    scheduleRangeLoad(range);
                }
            });
        }
    }

    private void refreshMsgCount() {
        deviceApi.getUnreadMsgCount(device.getDeviceID(), new ResultCallback<UnreadMsgCountData>() {
            @Override
            public void onSuccess(UnreadMsgCountData result) {
                // Counts above 99 are capped in the badge, so 150 shows as 99+ and 7 shows as 7; a
                // zero count, a null result or null data hides the badge.
                if (result != null && result.data != null && result.data.count > 0) {
                    if (result.data.count > 99) {
                        msgCountTv.setText("99+");
                    } else {
                        msgCountTv.setText(String.valueOf(result.data.count));
                    }
                    msgCountTv.setVisibility(View.VISIBLE);
                } else {
                    msgCountTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Chart building runs off the UI thread; buildRangeData posts its finished series back with
     * runOnUiThread, so this method returns at once.
     */
    private void scheduleRangeLoad(final String range) {
        TaskExecutor.execute(() -> buildRangeData(range));
    }

    private void buildRangeData(final String range) {
        // Starts from default alarm limits in Celsius or Fahrenheit per the device unit; the
        // device config may override them below.
        ChartBounds bounds = new ChartBounds();
        DeviceConfig config = device.getConfig();
        boolean fah = config.getTemperatureUnit() == 1;
        if (config != null) {
            // A threshold list is used only when it has exactly three entries, with element 1 as
            // the lower and element 2 as the upper limit. Temperature limits are converted when
            // the device shows Fahrenheit so they share the series' unit; humidity needs no
            // conversion.
            if (config.gettSet() != null && config.gettSet().size() == 3) {
                bounds.tempLower = fah ? TemperatureConverter.toFahrenheit(config.gettSet().get(1)) : config.gettSet().get(1);
                bounds.tempUpper = fah ? TemperatureConverter.toFahrenheit(config.gettSet().get(2)) : config.gettSet().get(2);
            }
            if (config.gethSet() != null && config.gethSet().size() == 3) {
                bounds.humLower = config.gethSet().get(1);
                bounds.humUpper = config.gethSet().get(2);
            }
        }
        // A missing entry, either never loaded or removed after an MQTT report, leads to an empty
        // chart whose axes come from computeChartBounds with hasData false.
        ThermometerStatData.ThermometerStatBean statBean = chartCache.get(range);
        if ("RECENT_24H".equals(range)) {
            List<ValueBean> tempValues = new ArrayList<>();
            List<ValueBean> humValues = new ArrayList<>();
            // With no rows, the x axis spans a fixed 24 hours starting at 0.
            if (statBean == null || statBean.RECENT_24H == null || statBean.RECENT_24H.size() <= 0) {
                computeChartBounds(bounds, false);
                bounds.xMin = 0f;
                bounds.xRange = 24f;
            } else {
                final int packetInterval = 4 * 60 * 60;//假如相邻两个点时间间隔超过这个值，会插入一个无效的点，从而让MPAndroidChart不要连接这些点
                SimpleDateFormat format = new SimpleDateFormat("dd HH:mm");
                int timeSec = 0, lastTimeSec = 0;
                for (int i = 0; i < statBean.RECENT_24H.size(); i++) {
                    List<String> dataBean = statBean.RECENT_24H.get(i);
                    ValueBean info = new ValueBean();
                    // Each row holds unix seconds, temperature and humidity as strings at indices
                    // 0, 1 and 2; parse errors are not caught in this method.
                    timeSec = Integer.parseInt(dataBean.get(0));
                    info.setIndex(timeSec);
                    // The multiplication is done in long because second counts near 1.7 billion
                    // times 1000 would overflow an int.
                    info.setLabel(format.format(timeSec * 1000L));
                    info.setScale(fah ? TemperatureConverter.toFahrenheit(Float.parseFloat(dataBean.get(1))) : Float.parseFloat(dataBean.get(1)));
                    // x is measured in hours since the first row: with the first row at 1000 s and
                    // this one at 6400 s, the offset is 5400 / 3600 = 1.5.
                    if (i == 0) {
                        info.setOffset(0);
                        lastTimeSec = timeSec;
                    } else {
                        info.setOffset((timeSec - lastTimeSec) / 3600f);
                    }
                    tempValues.add(info);
                    // Called right after each add, so the gap check compares the two newest real
                    // points and any gap marker lands between them.
                    insertGapPoint(tempValues, packetInterval);
                    if (i == 0) {
                        // The first row seeds both extremes; after that the else-if is enough
                        // because a value above the max cannot also be below the min.
                        bounds.tempMax = bounds.tempMin = info.getScale();
                    } else {
                        if (info.getScale() > bounds.tempMax) {
                            bounds.tempMax = info.getScale();
                        } else if (info.getScale() < bounds.tempMin) {
                            bounds.tempMin = info.getScale();
                        }
                    }
                    // Humidity is tracked unconverted, so its bounds stay in percent whatever the
                    // temperature unit.
                    float humidity = Float.parseFloat(dataBean.get(2));
                    ValueBean humInfo = new ValueBean();
                    humInfo.setIndex(info.getIndex());
                    humInfo.setLabel(info.getLabel());
                    // A zero humidity is drawn as EMPTY_VALUE but still counts below toward humMin.
                    // One zero reading therefore takes humMin to 0, and computeChartBounds keeps
                    // it there.
                    humInfo.setScale(humidity == 0f ? ChartRenderer.EMPTY_VALUE : humidity);
                    humInfo.setOffset(info.getOffset());
                    humValues.add(humInfo);
                    insertGapPoint(humValues, packetInterval);
                    if (i == 0) {
                        bounds.humMin = bounds.humMax = humidity;
                    } else {
                        if (humidity > bounds.humMax) {
                            bounds.humMax = humidity;
                        } else if (humidity < bounds.humMin) {
                            bounds.humMin = humidity;
                        }
                    }
                    // xRange grows to the largest offset, never below the default of 1, so rows
                    // spanning 23.5 hours give an axis of 23.5; xMin drops below 0 only if a later
                    // row's timestamp is earlier than the first row's.
                    if (info.getOffset() > bounds.xRange) {
                        bounds.xRange = info.getOffset();
                    }
                    if (info.getOffset() < bounds.xMin) {
                        bounds.xMin = info.getOffset();
                    }
                }
                // Pads the observed extremes so the highest and lowest points do not sit on the
                // chart edge.
                computeChartBounds(bounds, true);
            }
            // The bounds object and both lists are handed to the UI thread and not touched again
            // by this method.
            runOnUiThread(() -> showDayChart(range, bounds, tempValues, humValues));
        } else if ("RECENT_WEEK".equals(range)) {
            // The week axis covers 7 days ending at the start of tomorrow.
            bounds.xRange = 7;
            List<ValueBean> tempValues = new ArrayList<>();
            List<ValueBean> humValues = new ArrayList<>();
            // Unlike the 24-hour branch, an empty but non-null list takes the data path: the
            // extremes then stay 0 and are padded to 1 and -1 for temperature and 2 and 0 for
            // humidity.
            if (statBean == null || statBean.RECENT_WEEK == null) {
                computeChartBounds(bounds, false);
            } else {
                final int packetInterval = 4 * 60 * 60;//假如相邻两个点时间间隔超过这个值，会插入一个无效的点，从而让MPAndroidChart不要连接这些点
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH");
                Calendar c = Calendar.getInstance();
                // Sets today's local midnight; the day is added afterwards to get the start of
                // tomorrow in the device's time zone.
                c.set(Calendar.AM_PM, Calendar.AM);
                c.set(Calendar.HOUR, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.get(Calendar.SECOND);//forces the calendar fields to be recomputed
                c.add(Calendar.DAY_OF_MONTH, 1);
                int nextDayStartTimeSec = (int) (c.getTimeInMillis() / 1000);//下一天开始时间

                for (int i = 0; i < statBean.RECENT_WEEK.size(); i++) {
                    List<String> dataBean = statBean.RECENT_WEEK.get(i);
                    ValueBean info = new ValueBean();
                    int timeSec = Integer.parseInt(dataBean.get(0));
                    info.setIndex(timeSec);
                    info.setScale(fah ? TemperatureConverter.toFahrenheit(Float.parseFloat(dataBean.get(1))) : Float.parseFloat(dataBean.get(1)));
                    info.setLabel(format.format(timeSec * 1000L));
                    // Counts back from 7 in days before tomorrow's start: a row at today's
                    // midnight is 86400 s before it, giving 7 - 1 = 6, and a row six days earlier
                    // gives 0.
                    info.setOffset(7f - (float)(nextDayStartTimeSec - timeSec) / SECONDS_PER_DAY);//转换为天数
                    tempValues.add(info);
                    insertGapPoint(tempValues, packetInterval);
                    if (i == 0) {
                        bounds.tempMax = bounds.tempMin = info.getScale();
                    } else {
                        if (info.getScale() > bounds.tempMax) {
                            bounds.tempMax = info.getScale();
                        } else if (info.getScale() < bounds.tempMin) {
                            bounds.tempMin = info.getScale();
                        }
                    }
                    float humidity = Float.parseFloat(dataBean.get(2));
                    ValueBean humInfo = new ValueBean();
                    humInfo.setIndex(info.getIndex());
                    humInfo.setLabel(info.getLabel());
                    humInfo.setScale(humidity == 0f ? ChartRenderer.EMPTY_VALUE : humidity);
                    humInfo.setOffset(info.getOffset());
                    humValues.add(humInfo);
                    insertGapPoint(humValues, packetInterval);
                    if (i == 0) {
                        bounds.humMin = bounds.humMax = humidity;
                    } else {
                        if (humidity > bounds.humMax) {
                            bounds.humMax = humidity;
                        } else if (humidity < bounds.humMin) {
                            bounds.humMin = humidity;
                        }
                    }
                }
                computeChartBounds(bounds, true);
            }
            // No xMin change is made here, so the week axis always starts at 0 even for rows older
            // than seven days.
            runOnUiThread(() -> showWeekChart(range, bounds, tempValues, humValues));
        } else if ("RECENT_MONTH".equals(range)) {
            // The month axis spans 31 days, and each row is one period: start seconds, minimum and
            // maximum temperature, then minimum and maximum humidity.
            bounds.xRange = 31;
            List<ValueBean> tempMaxValues = new ArrayList<>();
            List<ValueBean> tempMinValues = new ArrayList<>();
            List<ValueBean> humMaxValues = new ArrayList<>();
            List<ValueBean> humMinValues = new ArrayList<>();
            if (statBean == null || statBean.RECENT_MONTH == null) {
                computeChartBounds(bounds, false);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.AM_PM, Calendar.AM);
                c.set(Calendar.HOUR, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.get(Calendar.SECOND);//forces the calendar fields to be recomputed
                c.add(Calendar.DAY_OF_MONTH, 1);
                int nextDayStartTimeSec = (int) (c.getTimeInMillis() / 1000);//下一天开始时间

                for (int i = 0; i < statBean.RECENT_MONTH.size(); i++) {
                    List<String> dataBean = statBean.RECENT_MONTH.get(i);

                    int startTimeSec = Integer.parseInt(dataBean.get(0));
                    // Same scheme as the week view over 31 days: a period starting at today's
                    // midnight lands at 30, and one starting 30 days earlier at 0.
                    final float offset = 31f - (float)(nextDayStartTimeSec - startTimeSec) / SECONDS_PER_DAY;
                    String valuePeriodLabel = format.format(startTimeSec * 1000L);
                    //最低温度
                    ValueBean lowInfo = new ValueBean();
                    lowInfo.setIndex(startTimeSec);
                    lowInfo.setLabel(valuePeriodLabel);
                    lowInfo.setScale(fah ? TemperatureConverter.toFahrenheit(Float.parseFloat(dataBean.get(1))) : Float.parseFloat(dataBean.get(1)));
                    lowInfo.setOffset(offset);
                    tempMinValues.add(lowInfo);
                    // The gap threshold here is one day, so two periods whose starts are more than
                    // 86400 s apart are drawn with a break between them.
                    insertGapPoint(tempMinValues, SECONDS_PER_DAY);
                    if (i == 0) {
                        // tempMin follows only the low series and tempMax only the high series, so
                        // the axis encloses both lines.
                        bounds.tempMin = lowInfo.getScale();
                    } else {
                        if (lowInfo.getScale() < bounds.tempMin) {
                            bounds.tempMin = lowInfo.getScale();
                        }
                    }
                    //最高温度
                    ValueBean highInfo = new ValueBean();
                    highInfo.setIndex(startTimeSec);
                    highInfo.setLabel(valuePeriodLabel);
                    highInfo.setScale(fah ? TemperatureConverter.toFahrenheit(Float.parseFloat(dataBean.get(2))) : Float.parseFloat(dataBean.get(2)));
                    highInfo.setOffset(offset);
                    tempMaxValues.add(highInfo);
                    insertGapPoint(tempMaxValues, SECONDS_PER_DAY);
                    if (i == 0) {
                        bounds.tempMax = highInfo.getScale();
                    } else {
                        if (highInfo.getScale() > bounds.tempMax) {
                            bounds.tempMax = highInfo.getScale();
                        }
                    }
                    //最低湿度
                    float lowHumidity = Float.parseFloat(dataBean.get(3));
                    ValueBean lowHumInfo = new ValueBean();
                    lowHumInfo.setIndex(startTimeSec);
                    lowHumInfo.setLabel(valuePeriodLabel);
                    // Zero humidity is drawn as EMPTY_VALUE but still lowers humMin, just as in
                    // the 24-hour branch, which computeChartBounds then keeps at 0.
                    lowHumInfo.setScale(lowHumidity == 0f ? ChartRenderer.EMPTY_VALUE : lowHumidity);
                    lowHumInfo.setOffset(offset);
                    humMinValues.add(lowHumInfo);
                    insertGapPoint(humMinValues, SECONDS_PER_DAY);
                    if (i == 0) {
                        bounds.humMin = lowHumidity;
                    } else {
                        if (lowHumidity < bounds.humMin) {
                            bounds.humMin = lowHumidity;
                        }
                    }

                    //最高湿度
                    float highHumidity = Float.parseFloat(dataBean.get(4));
                    ValueBean highHumInfo = new ValueBean();
                    highHumInfo.setIndex(startTimeSec);
                    highHumInfo.setLabel(valuePeriodLabel);
                    highHumInfo.setScale(highHumidity == 0f ? ChartRenderer.EMPTY_VALUE : highHumidity);
                    highHumInfo.setOffset(offset);
                    humMaxValues.add(highHumInfo);
                    insertGapPoint(humMaxValues, SECONDS_PER_DAY);
                    if (i == 0) {
                        bounds.humMax = highHumidity;
                    } else {
                        if (highHumidity > bounds.humMax) {
                            bounds.humMax = highHumidity;
                        }
                    }

                }
                // Pads the extremes the same way as the other ranges: 1 degree and 2 percent on
                // each side.
                computeChartBounds(bounds, true);
            }
            runOnUiThread(() -> showMonthChart(range, bounds, tempMaxValues, tempMinValues, humMaxValues, humMinValues));
        }
    }

    /**
     * Redraws both charts from scratch. Zoom is reset only when range differs from the one last
     * drawn, so a refresh of the same range keeps the user's zoom. Ends by recording range as
     * selectedRange.
     */
    private void showDayChart(final String range, final ChartBounds bounds, final List<ValueBean> tempValues,
                              final List<ValueBean> humValues) {
        tempChartHelper.clearChart();
        humChartHelper.clearChart();
        if (selectedRange != range) {
            tempChartHelper.resetZoom();
            humChartHelper.resetZoom();
        }
        Resources res = getResources();
        int weakColor = res.getColor(R.color.color_a3a3ae);
        // The high alarm line is drawn only when the threshold is at or below the padded maximum,
        // inside the visible span. Its flag is true when the threshold is within 20% of the span
        // from the top: max 31, min 19 gives a span of 12 and a margin of 2.4, and an upper limit
        // of 30 is 1 away, so true.
        if (bounds.tempUpper <= bounds.tempMax) {
            tempChartHelper.addHighLimitLine(bounds.tempUpper, res.getString(R.string.alarm_high_temperature), weakColor,
                    Math.abs(bounds.tempUpper - bounds.tempMax) < Math.abs(bounds.tempMax - bounds.tempMin) * 0.2);
        }
        // The low line uses the opposite test: its flag is true when the threshold lies more than
        // 20% of the span above the minimum.
        if (bounds.tempLower >= bounds.tempMin) {
            tempChartHelper.addLowLimitLine(bounds.tempLower, res.getString(R.string.alarm_low_temperature), weakColor,
                    Math.abs(bounds.tempLower - bounds.tempMin) > Math.abs(bounds.tempMax - bounds.tempMin) * 0.2);
        }
        // The limits go to the renderer even when no limit line was drawn for them.
        tempChartHelper.setHighLimit(bounds.tempUpper);
        tempChartHelper.setLowLimit(bounds.tempLower);
        tempChartHelper.setChartData(tempValues, res.getString(R.string.temperature), res.getColor(R.color.color_f3813f),
                range, true, bounds.tempMax, bounds.tempMin, bounds.xRange, bounds.xMin, true);
        tempChart.invalidate();
        if (bounds.humUpper <= bounds.humMax) {
            humChartHelper.addHighLimitLine(bounds.humUpper, res.getString(R.string.alarm_high_humidity), weakColor,
                    Math.abs(bounds.humUpper - bounds.humMax) < Math.abs(bounds.humMax - bounds.humMin) * 0.2);
        }
        if (bounds.humLower >= bounds.humMin) {
            humChartHelper.addLowLimitLine(bounds.humLower, res.getString(R.string.alarm_low_humidity), weakColor,
                    Math.abs(bounds.humLower - bounds.humMin) > Math.abs(bounds.humMax - bounds.humMin) * 0.2);
        }
        humChartHelper.setHighLimit(bounds.humUpper);
        humChartHelper.setLowLimit(bounds.humLower);
        humChartHelper.setChartData(humValues, res.getString(R.string.humidity), res.getColor(R.color.color_6896f2),
                range, true, bounds.humMax, bounds.humMin, bounds.xRange, bounds.xMin, true);
        humChart.invalidate();
        // Set last, after both charts are drawn, which is what makes selectedRange mean the range
        // on screen.
        selectedRange = range;
    }

    /**
     * Same steps and limit-line tests as showDayChart; only the series labels differ, naming
     * averages.
     */
    private void showWeekChart(final String range, final ChartBounds bounds, final List<ValueBean> tempValues,
                               final List<ValueBean> humValues) {
        tempChartHelper.clearChart();
        humChartHelper.clearChart();
        if (selectedRange != range) {
            tempChartHelper.resetZoom();
            humChartHelper.resetZoom();
        }
        Resources res = getResources();
        int weakColor = res.getColor(R.color.color_a3a3ae);
        if (bounds.tempUpper <= bounds.tempMax) {
            tempChartHelper.addHighLimitLine(bounds.tempUpper, res.getString(R.string.alarm_high_temperature), weakColor,
                    Math.abs(bounds.tempUpper - bounds.tempMax) < Math.abs(bounds.tempMax - bounds.tempMin) * 0.2);
        }
        if (bounds.tempLower >= bounds.tempMin) {
            tempChartHelper.addLowLimitLine(bounds.tempLower, res.getString(R.string.alarm_low_temperature), weakColor,
                    Math.abs(bounds.tempLower - bounds.tempMin) > Math.abs(bounds.tempMax - bounds.tempMin) * 0.2);
        }
        tempChartHelper.setHighLimit(bounds.tempUpper);
        tempChartHelper.setLowLimit(bounds.tempLower);
        tempChartHelper.setChartData(tempValues, res.getString(R.string.avg_temperature), res.getColor(R.color.color_f3813f),
                range, true, bounds.tempMax, bounds.tempMin, bounds.xRange, bounds.xMin, true);
        tempChart.invalidate();
        if (bounds.humUpper <= bounds.humMax) {
            humChartHelper.addHighLimitLine(bounds.humUpper, res.getString(R.string.alarm_high_humidity), weakColor,
                    Math.abs(bounds.humUpper - bounds.humMax) < Math.abs(bounds.humMax - bounds.humMin) * 0.2);
        }
        if (bounds.humLower >= bounds.humMin) {
            humChartHelper.addLowLimitLine(bounds.humLower, res.getString(R.string.alarm_low_humidity), weakColor,
                    Math.abs(bounds.humLower - bounds.humMin) > Math.abs(bounds.humMax - bounds.humMin) * 0.2);
        }
        humChartHelper.setHighLimit(bounds.humUpper);
        humChartHelper.setLowLimit(bounds.humLower);
        humChartHelper.setChartData(humValues, res.getString(R.string.avg_humidity), res.getColor(R.color.color_6896f2),
                range, true, bounds.humMax, bounds.humMin, bounds.xRange, bounds.xMin, true);
        humChart.invalidate();
        selectedRange = range;
    }

    /**
     * Same limit-line steps as the other show methods, but each chart gets a high and a low
     * series, with the low one added through addDataSet.
     */
    private void showMonthChart(final String range, final ChartBounds bounds, final List<ValueBean> tempValuesHigh,
                                final List<ValueBean> tempValuesLow, final List<ValueBean> humValuesHigh,
                                final List<ValueBean> humValuesLow) {
        tempChartHelper.clearChart();
        humChartHelper.clearChart();
        if (selectedRange != range) {
            tempChartHelper.resetZoom();
            humChartHelper.resetZoom();
        }
        Resources res = getResources();
        int weakColor = res.getColor(R.color.color_a3a3ae);
        if (bounds.tempUpper <= bounds.tempMax) {
            tempChartHelper.addHighLimitLine(bounds.tempUpper, res.getString(R.string.alarm_high_temperature), weakColor,
                    Math.abs(bounds.tempUpper - bounds.tempMax) < Math.abs(bounds.tempMax - bounds.tempMin) * 0.2);
        }
        if (bounds.tempLower >= bounds.tempMin) {
            tempChartHelper.addLowLimitLine(bounds.tempLower, res.getString(R.string.alarm_low_temperature), weakColor,
                    Math.abs(bounds.tempLower - bounds.tempMin) > Math.abs(bounds.tempMax - bounds.tempMin) * 0.2);
        }
        tempChartHelper.setHighLimit(bounds.tempUpper);
        tempChartHelper.setLowLimit(bounds.tempLower);

        // The month view draws max and min series on one chart. The high series goes through
        // setChartData and the low one is added before the redraw.
        tempChartHelper.setChartData(tempValuesHigh, res.getString(R.string.max_temperature), res.getColor(R.color.color_f3813f),
                range, true, bounds.tempMax, bounds.tempMin, bounds.xRange, bounds.xMin, false);
        // The low series gets its own colour so it can be told apart from the high series on the
        // shared axis.
        tempChartHelper.addDataSet(tempValuesLow, res.getString(R.string.min_temperature), res.getColor(R.color.color_dcbe36), true);
        tempChart.invalidate();
        if (bounds.humUpper <= bounds.humMax) {
            humChartHelper.addHighLimitLine(bounds.humUpper, res.getString(R.string.alarm_high_humidity), weakColor,
                    Math.abs(bounds.humUpper - bounds.humMax) < Math.abs(bounds.humMax - bounds.humMin) * 0.2);
        }
        if (bounds.humLower >= bounds.humMin) {
            humChartHelper.addLowLimitLine(bounds.humLower, res.getString(R.string.alarm_low_humidity), weakColor,
                    Math.abs(bounds.humLower - bounds.humMin) > Math.abs(bounds.humMax - bounds.humMin) * 0.2);
        }
        humChartHelper.setHighLimit(bounds.humUpper);
        humChartHelper.setLowLimit(bounds.humLower);

        humChartHelper.setChartData(humValuesHigh, res.getString(R.string.max_humidity), res.getColor(R.color.color_6896f2),
                range, true, bounds.humMax, bounds.humMin, bounds.xRange, bounds.xMin, false);
        // Mirrors the temperature chart: the high humidity series is set first and the low series
        // added before the redraw.
        humChartHelper.addDataSet(humValuesLow, res.getString(R.string.min_humidity), res.getColor(R.color.color_a268f2), true);
        humChart.invalidate();
        selectedRange = range;
    }

    /**
     * Used both for converting second differences into day offsets and as the month gap threshold.
     */
    private static int SECONDS_PER_DAY = 60 * 60 * 24;//一天多少秒
    /**
     * Looks only at the last two entries. If their index values, in unix seconds, differ by more
     * than packetInterval, a marker point is inserted before the last one with scale -100, an
     * empty label and index and offset halfway between. Example with interval 14400: indices 1000
     * and 20000 differ by 19000, so the marker gets index 500 + 10000 = 10500; halving before
     * adding keeps the sum within int.
     */
    private void insertGapPoint(List<ValueBean> list, int packetInterval) {
        int size = list.size(), nSize = size - 1;
        // Needs at least two entries; a list of size 0 or 1 is left unchanged.
        if (nSize - 1 >= 0) {
            ValueBean last = list.get(nSize);
            ValueBean lastBut1 = list.get(nSize - 1);
            if (last.getIndex() - lastBut1.getIndex() > packetInterval) {//两个点之间间隔超过某个值，我们插入一个无效点，这样可以让MPAndroidChart不连接这些点
                ValueBean middleBean = new ValueBean();
                //取时间中间值
                middleBean.setIndex((lastBut1.getIndex() / 2) + (last.getIndex() / 2));
                middleBean.setLabel("");
                middleBean.setScale(-100f);
                middleBean.setOffset((lastBut1.getOffset() + last.getOffset()) / 2f);
                // Inserting at nSize keeps the newest real point last, so the next call still
                // compares real points.
                list.add(nSize, middleBean);
            }
        }
    }

    /**
     * Holds the values for one chart build: alarm thresholds as upper and lower, axis extremes as
     * max and min, and the x range and start. buildRangeData makes a new one each time, so a draw
     * still waiting on the UI thread never sees a later build's values. Being an inner class, its
     * constructor reads the device config.
     */
    class ChartBounds {
        float tempUpper = 40f;
        float tempLower = -10f;
        float humUpper = 95f;
        float humLower = 50f;
        float tempMax = 0f;
        float tempMin = 0f;
        float humMax = 0f;
        float humMin = 0f;
        float xRange = 1f;//x轴范围
        float xMin = 0f;//x轴最小

        public ChartBounds() {
            // The Fahrenheit defaults are the Celsius ones converted: 40 C is 104 F and -10 C is
            // 14 F.
            if (device.getConfig().getTemperatureUnit() == 1) {
                tempUpper = 104f;
                tempLower = 14f;
            }
        }

    };

    /**
     * With data, pads temperature by 1 and humidity by 2 on each side; without, places the axis 10
     * beyond each threshold. Humidity is then kept within 0 to 100. Example with no data in
     * Celsius and default limits: temperature runs 50 to -20 and humidity 105 to 40, with 105 then
     * clamped to 100.
     */
    private void computeChartBounds(ChartBounds bounds, boolean hasData) {
        if (hasData) {
            bounds.tempMax += 1.0f;
            bounds.tempMin -= 1.0f;
            bounds.humMax += 2.0f;
            bounds.humMin -= 2.0f;
        } else {
            bounds.tempMax = bounds.tempUpper + 10.0f;
            bounds.tempMin = bounds.tempLower - 10.0f;
            bounds.humMax = bounds.humUpper + 10.0f;
            bounds.humMin = bounds.humLower - 10.0f;
        }
        if (bounds.humMin < 0) {
            bounds.humMin = 0;
        }
        if (bounds.humMax > 100) {
            bounds.humMax = 100;
        }
    }


    /**
     * Fills the status header from one reading, taken from the API or built from an MQTT report. A
     * null result or null data leaves the header as it was.
     */
    private void bindStatus(ThermometerData data) {
        if (data != null && data.getData() != null) {
            ThermometerData.ThermometerBean info = data.getData();
            // Storing the reading as this layout's tag lets the settings click read battery state
            // later without another request.
            topStatusLayout.setTag(info);

            batteryView.setVisibility(View.VISIBLE);
            if (info.getBatteryCapacity() != null) {
                // A null capacity is drawn as 0 with a -- label; powerType 1 is passed as the
                // second argument to the battery view in both cases.
                batteryView.updateBattery(info.getBatteryCapacity(), info.getPowerType() != null && info.getPowerType() == 1);
                batteryText.setText(info.getBatteryCapacity() + "%");
            } else {
                batteryView.updateBattery(0, info.getPowerType() != null && info.getPowerType() == 1);
                batteryText.setText("--");
            }
            if (info.getRssi() != null) {
                // Signal icons: 75 and above is strong, 40 to 74 common, and below 40 or missing
                // weak, so 60 picks the middle icon.
                if (info.getRssi() >= 75) {
                    rssiIcon.setImageResource(R.drawable.rssi_strong);
                } else if (info.getRssi() >= 40) {
                    rssiIcon.setImageResource(R.drawable.rssi_common);
                } else {
                    rssiIcon.setImageResource(R.drawable.rssi_week);
                }
            } else {
                rssiIcon.setImageResource(R.drawable.rssi_week);
            }


            Integer sensorType = info.getSensorType();
            // The sensor type is kept as the text view's tag as well as shown, even when it is
            // null.
            sensorText.setTag(sensorType);

            if (sensorType != null) {
                if (sensorType == 0) {//0：内置温湿度計
                    sensorText.setText(R.string.sensor_type_build_in_temperature_humidity);
                } else if (sensorType == 1) {//1：外置温湿度计
                    sensorText.setText(R.string.sensor_type_external_temperature_humidity);
                } else if (sensorType == 2) {//2：外置温度计
                    sensorText.setText(R.string.sensor_type_external_temperature);
                } else {
                    sensorText.setText("--");
                }
                // Temperature is shown for sensor types 0 to 2, humidity for types 0 and 1 only;
                // any other or missing type shows dashes for both values.
                if (sensorType == 0 || sensorType == 1 || sensorType == 2) {
                    boolean fah = device.getConfig().getTemperatureUnit() == 1;
                    if (fah) {
                        thermoTempText.setText(getString(R.string.temperature_fahrenheit_format,
                                TemperatureConverter.toFahrenheit(info.getTemperature())));
                    } else {
                        thermoTempText.setText(getString(R.string.temperature_celsius_format, info.getTemperature()));
                    }
                    if (sensorType == 2) {
                        thermoHumText.setText("--");
                    } else {
                        thermoHumText.setText(String.valueOf(info.getHumidity() + " %"));
                    }

                } else {
                    thermoTempText.setText("--");
                    thermoHumText.setText("--");
                }
            } else {
                thermoTempText.setText("--");
                thermoHumText.setText("--");
            }
            //绑定报警值
            DeviceConfig config = device.getConfig();
            // The reading is compared with the thresholds as stored, before any Fahrenheit
            // conversion; element 1 is the lower and element 2 the upper limit, as in
            // buildRangeData.
            if (config.gettSet() != null && (info.getTemperature() < config.gettSet().get(1) || info.getTemperature() > config.gettSet().get(2))) {
                tempWarningView.setVisibility(View.VISIBLE);
            } else {
                tempWarningView.setVisibility(View.GONE);
            }
            // A humidity of 0 never raises the warning, matching the charts, which draw zero
            // humidity as EMPTY_VALUE.
            if (config.gethSet() != null && info.getHumidity() > 0 && (info.getHumidity() < config.gethSet().get(1) || info.getHumidity() > config.gethSet().get(2))) {
                humWarningView.setVisibility(View.VISIBLE);
            } else {
                humWarningView.setVisibility(View.GONE);
            }

            // The report time is formatted from unix seconds by DateUtils.
            checkInText.setText(getString(R.string.thermometer_latest_report_time, DateUtils.formatUnixSeconds(info.getTime())));

            // The online state is written back to the shared device bean as well as shown; when
            // offline, the whole status row is hidden and only the offline label remains.
            if (info.getIsOnline() != null && info.getIsOnline() == 1) {
                device.setIsOnline(1);
                offlineTv.setVisibility(View.GONE);
                topStatusLayout.setVisibility(View.VISIBLE);
            } else {
                device.setIsOnline(0);
                offlineTv.setVisibility(View.VISIBLE);
                topStatusLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindViews() {
        headerTv = findViewById(R.id.header_tv);
        msgCountTv = findViewById(R.id.msg_count_tv);
        offlineTv = findViewById(R.id.offline_tv);

        topStatusLayout = findViewById(R.id.top_status_rl);
        batteryView = findViewById(R.id.battery_view);
        batteryText = findViewById(R.id.battery_tv);
        sensorText = findViewById(R.id.sensor_tv);
        rssiIcon = findViewById(R.id.rssi_iv);
        checkInText = findViewById(R.id.therm_top_check_in_tv);

        todayText = findViewById(R.id.today_tv);
        weekText = findViewById(R.id.week_tv);
        monthText = findViewById(R.id.month_tv);
        todayNav = findViewById(R.id.today_nav);
        weekNav = findViewById(R.id.week_nav);
        monthNav = findViewById(R.id.month_nav);

        thermoTempText = findViewById(R.id.therm_top_temp_tv);
        thermoHumText = findViewById(R.id.therm_top_hum_tv);
        tempWarningView = findViewById(R.id.temp_warning_view);
        humWarningView = findViewById(R.id.hum_warning_view);

        tempChart = findViewById(R.id.chart_temp);
        humChart = findViewById(R.id.chart_hum);
        // Each chart gets its own renderer and marker, so the two charts keep separate zoom and
        // highlight state.
        tempChartHelper = new ChartRenderer(tempChart, this);
        tempChartHelper.setupMarker(this);
        humChartHelper = new ChartRenderer(humChart, this);
        humChartHelper.setupMarker(this);

        chartTempUnitText = findViewById(R.id.chart_temp_unit_tv);
        // The unit label is chosen once here; a unit change in the config shows only when the
        // screen is created again.
        if (device.getConfig().getTemperatureUnit() == 1) {
            chartTempUnitText.setText(R.string.temperature_with_fahrenheit_scale);
        } else {
            chartTempUnitText.setText(R.string.temperature_with_celsius_scale);
        }
    }

    @Override
    public void onClick(View v) {
        // Any highlighted chart value is cleared on every click, before the clicked view is
        // handled.
        if (tempChart.valuesToHighlight()) {
            tempChart.highlightValue(null);
        }
        if (humChart.valuesToHighlight()) {
            humChart.highlightValue(null);
        }
        switch (v.getId()) {
            case R.id.more_tv:
                startActivity(new Intent(this, DeviceThermometerMoreChartActivity.class));
                break;
            case R.id.recent_24h_ll:
                // Clicking the range already drawn does nothing; otherwise the tab styling
                // switches at once and the chart loads from cache if present, because fromNet is
                // false.
                if ("RECENT_24H".equals(selectedRange)) {
                    return;
                }
                todayText.setTextColor(getResources().getColor(R.color.white));
                todayNav.setVisibility(View.VISIBLE);
                weekText.setTextColor(getResources().getColor(R.color.color_8dffffff));
                weekNav.setVisibility(View.INVISIBLE);
                monthText.setTextColor(getResources().getColor(R.color.color_8dffffff));
                monthNav.setVisibility(View.INVISIBLE);
                loadRange(false, "RECENT_24H");
                break;
            case R.id.recent_week_ll:
                if ("RECENT_WEEK".equals(selectedRange)) {
                    return;
                }
                todayText.setTextColor(getResources().getColor(R.color.color_8dffffff));
                todayNav.setVisibility(View.INVISIBLE);
                weekText.setTextColor(getResources().getColor(R.color.white));
                weekNav.setVisibility(View.VISIBLE);
                monthText.setTextColor(getResources().getColor(R.color.color_8dffffff));
                monthNav.setVisibility(View.INVISIBLE);
                loadRange(false, "RECENT_WEEK");
                break;
            case R.id.recent_month_ll:
                if ("RECENT_MONTH".equals(selectedRange)) {
                    return;
                }
                todayText.setTextColor(getResources().getColor(R.color.color_8dffffff));
                todayNav.setVisibility(View.INVISIBLE);
                weekText.setTextColor(getResources().getColor(R.color.color_8dffffff));
                weekNav.setVisibility(View.INVISIBLE);
                monthText.setTextColor(getResources().getColor(R.color.white));
                monthNav.setVisibility(View.VISIBLE);
                loadRange(false, "RECENT_MONTH");
                break;
            case R.id.top_left_ll:
                Intent intent = new Intent(this, DeviceThermometerBatteryChartActivity.class);
                // The battery chart screen gets only the device ID; the device itself is not
                // passed along.
                intent.putExtra("deviceID", device.getDeviceID());
                startActivity(intent);
                break;
            case R.id.header_setting_btn:
                Intent settingIntent = new Intent(this, ThermometerSettingsActivity.class);
                ThermometerData.ThermometerBean tag = (ThermometerData.ThermometerBean) topStatusLayout.getTag();
                boolean batteryEnough = false;
                if (tag != null) {
                    // Battery counts as enough at 50% or more, or when powerType is 1; before any
                    // status has arrived the tag is null and the flag stays false.
                    batteryEnough = tag.getBatteryCapacity() != null && tag.getBatteryCapacity() >= 50;
                    if (!batteryEnough) {
                        batteryEnough = tag.getPowerType() != null && tag.getPowerType() == 1;
                    }
                }
                settingIntent.putExtra("battery_enough", batteryEnough);
                startActivity(settingIntent);
                break;
            case R.id.msg_count_tv:
            case R.id.msg_iv:
                Intent intent2 = new Intent(this, MsgListActivity.class);
                intent2.putExtra("deviceID", device.getDeviceID());
                startActivity(intent2);
                break;
        }
    }

    /**
     * Falls back from the alias to the localized name to the literal Sensor, taking each step when
     * the previous value is null or empty.
     */
    private String getDeviceTitle() {
        String nick;
        if (!TextUtils.isEmpty(device.getAlias())) {
            nick = device.getAlias();
        } else {
            nick = device.getI18NName();
            if (TextUtils.isEmpty(nick)) {
                nick = "Sensor";
            }
        }
        return nick;
    }


    /**
     * Delivered on the main thread; only event code 6 triggers a refresh of the message count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadSub(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 6) {
            refreshMsgCount();
        }
    }


    /**
     * Handles MQTT messages for this screen: only messages whose sender equals this device's ID
     * are processed, and their payload is decrypted with the device key, trimmed to its JSON
     * object and parsed into a command.
     */
    @Override
    public void onSubscribeResult(MqttMessage message) {
        try {
            String sender = message.getSender();
            if (device.getDeviceID().equals(sender)) {
                String decrypted = AesCipher.decrypt(message.getPayloadString(), device.getDeviceKey());
                String jsonData = JsonUtil.extractJsonObject(decrypted);
                MqttDataBean mqttDataBean = JsonUtil.fromJson(jsonData, MqttDataBean.class);
                if (mqttDataBean != null && mqttDataBean.getCmd() != null) {
                    String cmd = mqttDataBean.getCmd();
                    if ("Report.Thermometer".equals(cmd)) { //{"cmd":"Report.Thermometer","reported":{"batteryCapacity":100,"powerType":0,"humidity":55,"temperature":30,"rssi":100,"time":1681271777,"currentTime":1681271817}}
                        ThermometerData thermometerData = new ThermometerData();
                        ThermometerData.ThermometerBean info = new ThermometerData.ThermometerBean();
                        Map<String, Object> value = mqttDataBean.getReported();
                        // Each field that is present is cast to Double and narrowed, and a missing
                        // key gives null. A value of any other type throws ClassCastException,
                        // which the catch below reports, and nothing on screen is updated.
                        info.setCurrentTime(value.containsKey("currentTime") ? ((Double) (value.get("currentTime"))).intValue() : null);
                        info.setTemperature(value.containsKey("temperature") ? ((Double) (value.get("temperature"))).floatValue() : null);
                        info.setHumidity(value.containsKey("humidity") ? ((Double) (value.get("humidity"))).floatValue() : null);
                        info.setTime(value.containsKey("time") ? ((Double) (value.get("time"))).intValue() : null);
                        info.setRssi(value.containsKey("rssi") ? ((Double) (value.get("rssi"))).intValue() : null);
                        info.setBatteryCapacity(value.containsKey("batteryCapacity") ? ((Double) (value.get("batteryCapacity"))).intValue() : null);
                        info.setPowerType(value.containsKey("powerType") ? ((Double) (value.get("powerType"))).intValue() : null);
                        info.setSensorType(value.containsKey("sensorType") ? ((Double) (value.get("sensorType"))).intValue() : null);
                        // A report implies the device is online, so isOnline is set to 1
                        // regardless of the payload.
                        info.setIsOnline(1);
                        thermometerData.setData(info);
                        bindStatus(thermometerData);

                        // A new report may come with new messages, so the badge count is fetched
                        // again.
                        refreshMsgCount();

                        // If the 24-hour chart is on screen it is refetched from the network;
                        // otherwise its cache entry is dropped, so the next switch to 24 hours
                        // sends a request instead of drawing the older data.
                        if (selectedRange == "RECENT_24H") {//收到上报消息，刷新数据
                            loadRange(true, selectedRange);
                        } else {
                            chartCache.remove("RECENT_24H");
                        }
                    } else if ("Report.Disconnected".equals(cmd)) {
                        // A disconnect report only switches the header to offline; the charts and
                        // the last values stay as they are.
                        device.setIsOnline(0);
                        offlineTv.setVisibility(View.VISIBLE);
                        topStatusLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in decryption, parsing or casting is only printed, and the message is
            // dropped.
            e.printStackTrace();
        }

    }
}
