/*
 * Lists one device's delay tasks and sends the user's changes to them. onCreate reads the device
 * identifiers from the launching intent and creates a DeviceListPresenter with this activity as
 * both arguments; the DataCallback methods here handle load, save and delete outcomes. onStart and
 * onTasksChanged ask for a fresh task list, and onDataLoaded puts the adapter it gets into the
 * RecyclerView. The add button and a tapped task both open ConfigurationDelayTaskActivity with the
 * device extras, while deletes and enable switches go straight to the presenter.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.TimerListAdapter;
import com.smart.ezlife.callback.DataCallback;
import com.smart.ezlife.data.model.DelayTaskData.DelayTaskBean;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.DeviceListPresenter;
import com.smart.ezlife.presenter.DeviceOperations;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.network.crypto.AesCipher;

public class DelayTaskActivity extends EventActivity implements View.OnClickListener, DataCallback {

    /**
     * getStringExtra returns null for a missing extra, so these "" defaults can become null; the
     * TextUtils.isEmpty guards below treat null and "" alike.
     */
    private String deviceKey = "";
    private String opKey = "";
    private String deviceType = "";
    private String deviceId = "";
    /**
     * Stays 0 when the intent has no "powerFlag" extra, because the current value is passed as the
     * default.
     */
    private int powerFlag = 0;

    private DeviceOperations presenter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));

        setContentView(R.layout.activity_delay_task);

        Intent intent = getIntent();
        deviceKey = intent.getStringExtra("deviceKey");
        opKey = intent.getStringExtra("opKey");
        deviceType = intent.getStringExtra("deviceType");
        deviceId = intent.getStringExtra("deviceID");
        powerFlag = intent.getIntExtra("powerFlag", powerFlag);

        // The presenter exists only after onCreate, which Android always runs before onStart, so
        // the load in onStart always has a presenter.
        presenter = new DeviceListPresenter(this, this);

        initViews();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Loading here instead of in onCreate refreshes the list each time the activity comes back
        // to the foreground, for example after the configuration screen closes.
        presenter.loadDelayTasks(deviceId);
    }

    private void initViews() {

        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setItemAnimator(itemAnimator);

        findViewById(R.id.timer_add_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();


        if (id == R.id.timer_add_btn) {

            // The add button does nothing until both opKey and deviceKey hold text.
            if (TextUtils.isEmpty(opKey) || TextUtils.isEmpty(deviceKey)) {

                return;
            }

            Intent intent = new Intent(this, ConfigurationDelayTaskActivity.class);
            intent.putExtra("deviceKey", deviceKey);
            intent.putExtra("opKey", opKey);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("deviceID", deviceId);
            intent.putExtra("powerFlag", powerFlag);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveFailed(String key) {

        ToastUtils.show(key, this);
    }

    @Override
    public void onTasksChanged() {

        // Any change reported by the presenter triggers a full reload rather than a local list
        // edit.
        presenter.loadDelayTasks(deviceId);
    }

    @Override
    public void onDataLoaded(TimerListAdapter adapter) {

        // Each load supplies an adapter, and setting it replaces whatever adapter the list held
        // before.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadFailed(String message) {

        ToastUtils.show(message, this);
    }

    @Override
    public void onDeleteClicked(String taskId) {

        // Only the task id and device id are sent; onDeleted and onDeleteFailed merely show the
        // returned message.
        presenter.deleteDelayTask(deviceId, taskId);

    }

    @Override
    public void onDeleted(String message) {

        ToastUtils.show(message, this);
    }

    @Override
    public void onDeleteFailed(String message) {

        ToastUtils.show(message, this);
    }

    @Override
    public void onTaskClicked(DelayTaskBean delayBean) {

        // Editing passes the tapped bean instead of powerFlag, which the add path sends.
        if (TextUtils.isEmpty(opKey) || TextUtils.isEmpty(deviceKey) || delayBean == null) {

            return;
        }

        Intent intent = new Intent(this, ConfigurationDelayTaskActivity.class);
        intent.putExtra("deviceKey", deviceKey);
        intent.putExtra("opKey", opKey);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("deviceID", deviceId);
        intent.putExtra("bean", delayBean);
        startActivity(intent);
    }

    @Override
    public void onTaskSwitched(DelayTaskBean delayBean, int enable) {

        // Only deviceKey is checked here, because it is the AES key for the command; opKey may
        // still be empty.
        if (TextUtils.isEmpty(deviceKey)) {

            return;
        }

        // The power command is encrypted with the device key before it is sent
        String powerCmd = delayBean.getPowerState() == 1 ? "ON" : "OFF";
        // powerCmd is "ON" only when the power state is exactly 1; any other value, such as 0 or
        // 2, sends "OFF".
        final String plainCmdData = buildSingleControlRequest(opKey, powerCmd);
        final String encCmdData = AesCipher.encrypt(plainCmdData, deviceKey);
        // Saves the task again under its own id, week and power state, with only the enable flag
        // changed; the time is multiplied by 1000, so a stored 90 is sent as 90000.
        presenter.saveDelayTask(deviceId, delayBean.getTaskId(), buildDownTopic(deviceType, deviceId), delayBean.getTime() * 1000, delayBean.getWeek(), enable, delayBean.getPowerState(), encCmdData);

    }

}
