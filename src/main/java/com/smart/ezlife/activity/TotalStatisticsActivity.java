/*
 * Shows a device's electricity figures: today's and current readings, a per-month statistics list
 * and live current, voltage and power. A RecordPresenter loads the summary and statistics and
 * reports back through the ChannelCallback methods here. The activity also publishes an encrypted
 * state query over MQTT and reads the encrypted reply in onSubscribeResult. The device type, id
 * and key come from the launching intent and are shared by all of these paths.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.StatisticsAdapter;
import com.smart.ezlife.callback.ChannelCallback;
import com.smart.ezlife.data.ElectricStatListViewData;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.MqttElectricStatBean;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.ezlife.presenter.DataPresenter;
import com.smart.ezlife.presenter.RecordPresenter;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.HeaderListView;
import com.smart.framework.component.ScrollSwipeRefreshLayout;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.JsonUtil;

import java.text.DecimalFormat;

public class TotalStatisticsActivity extends EventActivity implements ChannelCallback {

    private TextView dayElectricityText;
    private TextView currentText;
    private TextView powerConsumptionText;
    private TextView voltageText;
    private TextView currentElectricityText;
    private HeaderListView powerDissipationList;

    /**
     * Read from the extras "device", "deviceID" and "deviceKey"; any of them may be null if the
     * caller left it out.
     */
    private String deviceType;
    private String deviceId;
    private String deviceKey;

    /**
     * Gets this activity both as context and as the callback that receives the loaded summary,
     * adapter and result events.
     */
    private DataPresenter presenter;

    private ScrollSwipeRefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_total_statistics);

        initViews();

        Intent intent = getIntent();
        deviceType = intent.getStringExtra("device");
        deviceId = intent.getStringExtra("deviceID");
        deviceKey = intent.getStringExtra("deviceKey");

        presenter = new RecordPresenter(this, this);

        // Without a device id nothing is loaded, and the refresh listener below is still
        // installed.
        if (!TextUtils.isEmpty(deviceId)) {
            presenter.loadSummary(deviceId);
            // The range runs from a fixed start time to now, both in Unix seconds; the parsed
            // milliseconds are divided by 1000 to match the seconds from currentUnixSeconds, and
            // the rows are grouped by "MONTH".
            presenter.loadStatistics(deviceId, DateUtils.parseMillis("20170101000000", "yyyyMMddHHmmss") / 1000L, DateUtils.currentUnixSeconds(), "MONTH");
        }

        // A pull-to-refresh reloads the statistics and asks the device again. The spinner is stopped in
        // onStatisticsLoaded, onStatisticsFailed, onStop or on back.
        refreshLayout.setOnRefreshListener(() -> requestStatistics());
    }

    private void requestStatistics() {
        // Same range and grouping as the first load, but through reloadStatistics, and it is
        // followed by a fresh state query so the live figures update too.
        presenter.reloadStatistics(deviceId, DateUtils.parseMillis("20170101000000", "yyyyMMddHHmmss") / 1000L, DateUtils.currentUnixSeconds(), "MONTH");
        sendStateQuery();
    }

    @Override
    protected void onResume() {
        // The query goes out on every resume, so the live values are asked for again each time the
        // screen comes back to the front.
        sendStateQuery();
        super.onResume();
    }

    private void sendStateQuery() {
        // All three values are needed: type and id address the publish, and the key encrypts it.
        // If any is empty, nothing is sent.
        if (!TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceKey)) {
            // Encrypted request for the device's current electric state
            String payload = AesCipher.encrypt(JsonUtil.toJson(buildElectricStateRequest()), deviceKey);
            // The type and id choose where the encrypted payload is published; the reply comes
            // back through onSubscribeResult.
            SimpleMqttService.publishAsync(deviceType, deviceId, payload);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clears the spinner so it does not stay on if a refresh was still running when the screen
        // left the front.
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.product_color));

        dayElectricityText = (TextView) findViewById(R.id.the_day_electricity_tv);
        currentText = (TextView) findViewById(R.id.electric_current_tv);
        powerConsumptionText = (TextView) findViewById(R.id.current_power_consumption_tv);
        voltageText = (TextView) findViewById(R.id.current_voltage_tv);
        currentElectricityText = (TextView) findViewById(R.id.current_electricity_ct);

        powerDissipationList = (HeaderListView) findViewById(R.id.power_dissipation_rl);
    }

    private void showElectricState(MqttElectricStatBean bean) {
        if (bean != null) {
            // Each value is shown with exactly two decimals, for example 3.14159 as "3.14" and 5
            // as "5.00".
            DecimalFormat df = new DecimalFormat("0.00");
            currentText.setText(df.format(bean.getCurrent()));
            voltageText.setText(df.format(bean.getVoltage()));
            powerConsumptionText.setText(df.format(bean.getPowerConsumption()));
        }
    }

    @Override
    public void onSummary(String currentElectricity, String today) {
        // The presenter gives both values as ready strings, so they are shown without further
        // formatting.
        dayElectricityText.setText(today);
        currentElectricityText.setText(currentElectricity);
    }

    @Override
    public void onChannelName(String name) {

    }

    @Override
    public void onStatisticsLoaded(String id) {
        // Ends the spinner started by a pull-to-refresh; on the first load it is not spinning and
        // nothing changes.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStatisticsAdapter(StatisticsAdapter adapter) {
        // The presenter builds the adapter, so row content and month taps are handled there, and
        // taps come back through onMonthClicked.
        powerDissipationList.setAdapter(adapter);
    }

    @Override
    public void onStatisticsFailed() {
        // A failed load also ends the spinner, so a failed refresh does not keep spinning.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMonthClicked(ElectricStatListViewData data) {
        // Opens the chart for the tapped row. Only the type and id are passed on, not the key.
        Intent intent = new Intent(this, PlugPowerStatChartActivity.class);
        intent.putExtra("bean", data);
        intent.putExtra("device", deviceType);
        intent.putExtra("deviceID", deviceId);
        startActivity(intent);
    }


    @Override
    public void onSubscribeResult(MqttMessage mqttMessage) {
        String iotId = mqttMessage.getSender();
        // Messages from any other sender are ignored, and so is every message when the screen
        // was opened without a device id.
        if (deviceId != null && deviceId.equals(iotId)) {
            String payload = mqttMessage.getPayloadString();
            // The reply is decrypted with the same device key used for the query, then cut down to
            // its JSON object before parsing.
            payload = AesCipher.decrypt(payload, deviceKey);
            payload = JsonUtil.extractJsonObject(payload);
            MqttDataBean data = JsonUtil.fromJson(payload, MqttDataBean.class);
            // A payload that does not parse into the bean is dropped without changing the screen.
            if (data == null) {
                return;
            }
            data.setDeviceID(iotId);
            // Only replies whose cmd is "Rsp.ElectricState" and that carry reported data update
            // the live figures; the reported part is written back to JSON and parsed again as the
            // electric-state bean.
            if ("Rsp.ElectricState".equals(data.getCmd()) && data.getReported() != null) {
                MqttElectricStatBean bean = JsonUtil.fromJson(JsonUtil.toJson(data.getReported()), MqttElectricStatBean.class);
                showElectricState(bean);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a refresh runs, the first back press only stops the spinner, and a second press
        // leaves the screen.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        } else {
            super.onBackPressed();
        }
    }
}
