/*
 * The main device-list screen. It loads the user's bound devices and the MQTT server settings from
 * the server, merges each device with its type template on a worker thread, then shows the list,
 * an empty state or an error view. Incoming MQTT messages arrive through onSubscribeResult; each
 * is decrypted with its device's key and updates online state, power and sensor values in place.
 * Status queries go to each non-thermometer device, and a 15-second OnlineCheckTimer then marks
 * devices that stayed silent as offline. Long-pressing a row enters sort mode, where drag moves
 * reorder the list and the done button uploads the new order.
 */
package com.smart.ezlife;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.smart.ezlife.adapter.DeviceAdapter;
import com.smart.ezlife.activity.ChooseYourProductActivity;
import com.smart.ezlife.activity.DeviceOperationFragranceLampActivity;
import com.smart.ezlife.activity.DeviceOperationLightActivity;
import com.smart.ezlife.activity.DeviceOperationPlugActivity;
import com.smart.ezlife.activity.DeviceOperationThermometerActivity;
import com.smart.ezlife.activity.ProfileActivity;
import com.smart.ezlife.activity.WebActivity;
import com.smart.ezlife.api.DeviceListApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.component.popup.ActionItem;
import com.smart.ezlife.component.popup.ActionPopup;
import com.smart.ezlife.config.WebUrls;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.DeviceTypeListBean;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.MqttDataDownBean;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.MqttData;
import com.smart.ezlife.data.model.UserDeviceListData;
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.framework.base.EventActivity;
import com.smart.framework.base.UpdateCheckActivity;
import com.smart.framework.component.CenteredImageSpan;
import com.smart.framework.component.DeviceListListener;
import com.smart.framework.component.HeaderListView;
import com.smart.framework.component.ItemDragCallback;
import com.smart.framework.component.ScrollSwipeRefreshLayout;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.component.listener.OnItemLongClickListener;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.ActivityLifecycleUtil;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.LocaleUtil;
import com.smart.framework.util.PreferenceHelper;
import com.smart.framework.util.TaskExecutor;
import com.smart.framework.util.UiHandler;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.internal.Util;

public class SingleMainActivity extends UpdateCheckActivity implements View.OnClickListener, DeviceAdapter.CheckedListener, OnItemLongClickListener, DeviceListListener {

    /**
     * Maps a device ID to the msgId of the latest request published from this screen. onChecked
     * and queryDeviceStatus write it, and onSubscribeResult reads it to tell current replies from
     * superseded ones.
     */
    public static Map<String, String> pendingMsgIds = new HashMap<>();
    private ScrollSwipeRefreshLayout refreshLayout;
    private RelativeLayout bodyLayout;
    private LinearLayout contentLayout;
    private HeaderListView deviceListView;
    private ItemDragCallback dragCallback;
    private ItemTouchHelper touchHelper;
    private View sortDownView;
    private View addDeviceButton;
    private View errorView;
    private DeviceAdapter deviceAdapter;
    private ImageView moreButton;
    private ActionPopup popupWindow;
    /**
     * Time of the last back press that only showed the exit toast; a second press within 1500 ms
     * of it leaves the screen.
     */
    private long lastBackPressTime;
    private DeviceListApi repository;
    /**
     * Guards the removal from awaitingReply when an MQTT message arrives.
     */
    private final Object lock = new Object();
    /**
     * Devices in the order shown and sorted. updateDeviceList replaces the whole list, and
     * onItemMove reorders it in place.
     */
    private List<DeviceBean> devices = new ArrayList<>();
    /**
     * Device ID to bean, used to find the bean for an incoming MQTT sender and to reuse existing
     * beans on reload.
     */
    private Map<String, DeviceBean> deviceMap = new HashMap<>();
    /**
     * Devices queried in the current status round that have not sent any message yet;
     * markOfflineDevices treats these as offline.
     */
    private Map<String, DeviceBean> awaitingReply = new HashMap<>();
    private OnlineCheckTimer statusTimer = new OnlineCheckTimer();

    @Override
    public void onBackPressed() {
        // While sort mode is open, back acts like the sort-done button, so the order is saved and
        // the activity stays open.
        if (sortDownView.getVisibility() == View.VISIBLE) {
            findViewById(R.id.single_main_sort_down_tv).performClick();
            return;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        long now = System.currentTimeMillis();
        // For example, a first press at t=0 shows the toast, and a second press at 1200 ms exits.
        // A second press at 2000 ms only moves lastBackPressTime and shows the toast again.
        if (now - lastBackPressTime < 1500) {
            super.onBackPressed();
        } else {
            lastBackPressTime = now;
            ToastUtils.show(R.string.click_exit_app_tip, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws every row, so status changes made to the shared beans while the screen was
        // stopped become visible.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        XGPushManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshLayout.setRefreshing(false);
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_single_main);
        initViews();
        // init repository and load data
        refreshLayout.setOnRefreshListener(this::refreshData);
        refreshLayout.setRefreshing(true);
        repository = new DeviceListApi(this);
        loadMqttConfig();
        loadDeviceList();

        //注册信鸽推送
        String account = PreferenceHelper.getString("user_account");
        // Push registration happens only for a stored account, and any '+' is stripped from it
        // before it is used as the push account.
        if (!TextUtils.isEmpty(account)) {
            XGPushManager.registerPush(getApplicationContext(), account.replace("+", ""), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
            XGPushConfig.getToken(getApplicationContext());
            //设置通知样式
            setupPushNotification(getApplicationContext());
        }
    }

    private void refreshData() {
        loadMqttConfig();
        loadDeviceList();
    }

    private void setupPushNotification(Context context) {
        XGCustomPushNotificationBuilder builder = new XGCustomPushNotificationBuilder();
        // Resolves the raw resource named beep by name. If it is absent, getIdentifier returns 0
        // and the URI ends in /0.
        int sound = context.getResources().getIdentifier("beep", "raw",
                context.getPackageName());
        Uri uri = Uri.parse("android.resource://" + context.getPackageName()
                + "/" + sound);
        builder.setSound(uri);
        //bigView是用于设置一个下拉时的view
        RemoteViews bigView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification);
        builder.setbigContentView(bigView);
        //自定义layout里的组件id，用于设置推送消息时相关属性
        builder.setLayoutTextId(R.id.content);
        builder.setLayoutTitleId(R.id.title);
        builder.setLayoutIconId(R.id.icon);
        builder.setLayoutTimeId(R.id.time);
        builder.setLayoutIconDrawableId(R.drawable.notify_warning);
        builder.setIcon(R.drawable.icon_notify);
        builder.setSmallIcon(R.drawable.notify_small);
        builder.setNotificationLargeIcon(0);

        // The same builder is registered under builder id 1 and also as the default, so both paths
        // use the custom layout and sound.
        XGPushManager.setPushNotificationBuilder(getApplicationContext(), 1, builder);
        XGPushManager.setDefaultNotificationBuilder(getApplicationContext(),
                builder);
    }

    private void initViews() {
        refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.product_color));
        bodyLayout = (RelativeLayout) findViewById(R.id.single_main_body_rl);
        moreButton = (ImageView) findViewById(R.id.header_more_btn);
        moreButton.setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.single_main_content_rl);
        deviceListView = (HeaderListView) findViewById(R.id.single_main_list_hlv);
        addDeviceButton = findViewById(R.id.single_main_add_device_btn);
        addDeviceButton.setOnClickListener(this);
        sortDownView = findViewById(R.id.single_main_sort_down_tv);
        sortDownView.setOnClickListener(this);
        findViewById(R.id.single_main_content_bottom_buy_here_btn).setOnClickListener(this);
        errorView = findViewById(R.id.error_view);

        // Inserts a small add-device icon inside the blank-state hint text. The icon replaces the
        // character at index 7 for Chinese and at index 17 otherwise, so these offsets must change
        // whenever the string resources are reworded.
        SpannableString addNewYt1Title = new SpannableString(getResources().getString(R.string.single_main_content_bottom_add_new_yt_content_1));
        Drawable image = getResources().getDrawable(R.drawable.single_main_add_device_icon_small);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        CenteredImageSpan span = new CenteredImageSpan(image);
        if ("zh".equals(LocaleUtil.getLanguage())) {
            addNewYt1Title.setSpan(span, 7, 8, 1);
        } else {
            addNewYt1Title.setSpan(span, 17, 18, 1);
        }
        ((TextView) findViewById(R.id.single_main_blank_tip_tv)).setText(addNewYt1Title);

        //拖拽排序设置
        dragCallback = new ItemDragCallback(this);
        // Drag-to-reorder: ItemDragCallback reports moves back through onItemMove and onStartDrag
        // on this activity.
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(deviceListView);
    }

    private void loadDeviceList() {
        repository.queryDevice(new ResultCallback<UserDeviceListData>() {
            @Override
            public void onSuccess(UserDeviceListData data) {
                // A successful response goes on to binding. A failure code or a null body shows a
                // toast and the error view; for a null body, 0 is passed in place of a code.
                if (data != null && data.isSuccess()) {
                    onDeviceListLoaded(data.getData());
                } else if (data != null) {
                    ToastUtils.show(getApplicationContext(), data.getCode());
                    showError("");
                } else {
                    ToastUtils.show(getApplicationContext(), 0);
                    showError("");
                }
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
            }
        });
    }

    private void showPopupMenu(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        ActionItem item = new ActionItem();
        item.setTitle(getResources().getString(R.string.single_main_popup_window_profile));
        item.setClickListener(this::onProfileClicked);
        popupWindow = new ActionPopup(v);
        popupWindow.addItem(item);
        popupWindow.showPopup();
    }

    private void onProfileClicked(View v) {
        popupWindow.dismiss();
        startActivityWithTitle(ProfileActivity.class);
    }

    private void onDeviceListLoaded(List<DeviceBean> list) {
        // An empty server list clears both the list and the map right away and shows the empty
        // state. A non-empty list is merged on TaskExecutor instead.
        if (list.size() == 0) {
            this.devices.clear();
            this.deviceMap.clear();
            showEmptyState();
            return;
        }
        TaskExecutor.execute(() -> {
            bindDeviceList(list);
        });
    }

    /**
     * Runs on TaskExecutor and builds new collections instead of touching the displayed ones; the
     * UI thread swaps them in via updateDeviceList. Devices whose type has no template in the
     * mapper are dropped, and they get no topic.
     */
    private void bindDeviceList(List<DeviceBean> list) {
        Map<String, DeviceBean> mapper = DeviceTypeListBean.getDeviceTypeDeviceBeanMapper();
        // Without type templates no device can be shown, so the screen is cleared on the UI
        // thread.
        if (mapper == null) {
            // 通知主线程清空界面
           UiHandler.post(this::clearDeviceList);
            return;
        }
        List<DeviceBean> devices = new ArrayList<>();
        Map<String, DeviceBean> deviceMap = new HashMap<>();
        ArrayList<String> topics = new ArrayList<>();
        for (DeviceBean device : list) {
            if (mapper.containsKey(device.getDevice())) {
                // An already-known device ID keeps its existing bean, so its live status and the
                // adapter's references survive a reload. Only server-side fields are copied onto
                // it.
                DeviceBean cached = this.deviceMap.get(device.getDeviceID());
                if (cached == null) {
                    // A newly seen device takes its operations, icons, texts, power operation id,
                    // model, version and name from the type template, and then initializes its
                    // status.
                    DeviceBean source = mapper.get(device.getDevice());
                    device.setOperations(source.getOperations());
                    device.setAddIcon(source.getAddIcon());
                    device.setI18n(source.getI18n());
                    device.setIcon(source.getIcon());
                    device.setPowerOpId(source.getPowerOpId());
                    device.setModel(source.getModel());
                    device.setVersion(source.getVersion());
                    device.setName(source.getName());
                    device.initStatus();
                    devices.add(device);
                    deviceMap.put(device.getDeviceID(), device);
                } else {
                    cached.setAlias(device.getAlias());
                    cached.setBindTime(device.getBindTime());
                    cached.setUpMsg(device.getUpMsg());
                    cached.setIsOnline(device.getIsOnline());
                    cached.setTimeZone(device.getTimeZone());
                    cached.setConfig(device.getConfig());
                    cached.setDevice(device.getDevice());
                    cached.setDeviceKey(device.getDeviceKey());
                    cached.setExtra(device.getExtra());

                    devices.add(cached);
                    deviceMap.put(cached.getDeviceID(), cached);
                }
                topics.add(device.getSubscriptionTopic());
            }
        }
        UiHandler.post(() -> {
            updateDeviceList(devices, deviceMap, topics);
        });
    }

    private void clearDeviceList() {
        this.devices.clear();
        this.deviceMap.clear();
        showEmptyState();
    }

    /**
     * Called on the UI thread with the collections built in bindDeviceList. The adapter is created
     * on the first call; later calls pass true to setDevices on the existing one.
     */
    private void updateDeviceList(List devices, Map deviceMap, ArrayList topics) {
        this.devices = devices;
        this.deviceMap = deviceMap;

        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(this);
            deviceAdapter.setItemListener(this);
            deviceAdapter.setCheckedListener(this);
            deviceAdapter.setDevices(this.devices, false);
        } else {
            deviceAdapter.setDevices(this.devices, true);
        }
        if (deviceListView.getAdapter() == null) {
            deviceListView.setAdapter(deviceAdapter);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        bodyLayout.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        //加载mqtt topic订阅设备列表
        if (!ActivityLifecycleUtil.isServiceRunning(getApplicationContext(), SimpleMqttService.class.getName())) {
            SimpleMqttService.setTopics(topics);
        } else {
            SimpleMqttService.addTopics(topics);
            queryDeviceStatus();
        }
    }

    private void loadMqttConfig() {
        repository.getMqttServer(new ResultCallback<MqttData>() {
            @Override
            public void onSuccess(MqttData data) {
                // Caches the user name, host and password from the response through
                // cacheRsaTransformed, each under its own key, before the MQTT service is started.
                // A failure response shows a toast, and a transport failure is ignored.
                if (data != null && data.isSuccess() && data.getData() != null) {// 相关配置保存到本地
                    MqttData.MqttBean mqtt = data.getData();
                    PreferenceHelper.cacheRsaTransformed("es_s2", mqtt.getUname(), true);
                    PreferenceHelper.cacheRsaTransformed("ez_s1", mqtt.getHost(), true);
                    PreferenceHelper.cacheRsaTransformed("es_s3", mqtt.getPwd(), true);
                    // 初始化MQTT服务
                    SimpleMqttService.start(getApplication());
                } else if (data != null) {
                    ToastUtils.show(getApplication(), data.getCode());
                } else {
                    ToastUtils.show(getApplication(), 0);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Empty state: the list is hidden and the add-device content shown. showError below differs
     * only in showing the error view and a toast.
     */
    private void showEmptyState() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        bodyLayout.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showError(String errorMsg) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        bodyLayout.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ToastUtils.show(errorMsg, this);
    }

    @Override
    protected void onDestroy() {
        // Stops the MQTT service only if it is running, and cancels any pending offline check so
        // it cannot fire after the screen is gone.
        if (ActivityLifecycleUtil.isServiceRunning(this, SimpleMqttService.class.getName())) {
            SimpleMqttService.stop(this);
        }
        statusTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_more_btn:
                showPopupMenu(v);
                break;
            case R.id.single_main_add_device_btn:
                startActivityWithTitle(ChooseYourProductActivity.class);
                break;
            // Sort done: leaves edit mode, turns pull-to-refresh back on and uploads the current
            // order.
            case R.id.single_main_sort_down_tv:
                refreshLayout.setEnabled(true);
                if (deviceAdapter != null) {
                    deviceAdapter.setEditMode(false);
                }
                sortDownView.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.VISIBLE);
                saveDeviceOrder();
                break;
            case R.id.single_main_content_bottom_buy_here_btn:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", WebUrls.mallUrl);
                intent.putExtra("show_open_in_browser", true);
                startActivity(intent);
                break;
            // Retry reloads both the MQTT settings and the device list, as a pull-to-refresh does.
            case R.id.error_view:
                refreshLayout.setRefreshing(true);
                loadMqttConfig();
                loadDeviceList();
                break;
        }
    }

    /**
     * Sends every device ID in the current list order, the order that onItemMove produced. The
     * result is only reported as a toast.
     */
    private void saveDeviceOrder() {
        List<String> ids = new ArrayList<>();
        for (DeviceBean device : devices) {
            ids.add(device.getDeviceID());
        }
        repository.sortDevice(ids, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData data) {
                if (data != null && data.isSuccess()) {
                    ToastUtils.show(R.string.success, getApplication());
                } else if (data != null) {
                    ToastUtils.show(data.getMsg(), getApplication());
                } else {
                    ToastUtils.show(getApplication(), 0);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(msg, getApplication());
            }
        });
    }

    @Override
    public void onChecked(boolean checked, int pos) {
        // pos indexes the displayed list. Devices without a power operation or without a key are
        // skipped, because nothing can be sent to them.
        DeviceBean d = devices.get(pos);
        DeviceOperation operation = d.getPowerOperation();
        if (operation == null) {
            return;
        }
        String key = d.getDeviceKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The power value is 1 for on and 2 for off. The request is serialized to JSON,
        // AES-encrypted with the device key and published asynchronously, and its msgId is then
        // recorded as the latest one for this device.
        operation.setValue(checked ? 1 : 2);
        MqttDataDownBean request = EventActivity.buildControlRequest(operation.getCmd());
        String jsonStr = JsonUtil.toJson(request);
        String encrypted = AesCipher.encrypt(jsonStr, key);
        SimpleMqttService.publishAsync(d.getDevice(), d.getDeviceID(), encrypted);
        pendingMsgIds.put(d.getDeviceID(), request.getMsgId());
    }

    @Override
    public void reloadDeviceList() {
        loadDeviceList();
    }

    @Override
    public void onSubscribeResult(MqttMessage message) {
        // 解密设备上报的消息，更新在线状态和设备数据
        if (message == null || message.getSender() == null) {
            return;
        }
        String deviceId = message.getSender();
        DeviceBean device = deviceMap.get(deviceId);
        if (device == null) {
            return;
        }
        String key = device.getDeviceKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String json = AesCipher.decrypt(message.getPayloadString(), key);
        json = JsonUtil.extractJsonObject(json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        MqttDataBean event = JsonUtil.fromJson(json, MqttDataBean.class);
        if (event == null) {
            return;
        }
        event.setDeviceID(deviceId);
        String cmd = event.getCmd();

        String msgId = pendingMsgIds.get(deviceId);
        String eventMsgId = event.getMsgId();
        // Drops a response carrying an AND- msgId that contains this phone's device id but is not
        // the latest msgId sent to that device. Replies to superseded requests from this phone
        // therefore cannot overwrite newer state.
        if (eventMsgId != null &&
                !eventMsgId.equals(msgId) &&
                eventMsgId.startsWith("AND-") &&
                cmd.startsWith("Rsp") && eventMsgId.contains(DeviceIdUtil.getDeviceId(getApplication()))) {
            return;
        }
        boolean changed = false;
        int online;
        // Any command other than Report.Disconnected counts as proof of life. The device leaves
        // awaitingReply, so the running offline check will not mark it offline.
        if (!"Report.Disconnected".equals(cmd)) {
            synchronized (lock) {
                awaitingReply.remove(device.getDeviceID());
                online = 1;
            }
        } else {
            online = 0;
        }
        if (online != device.getIsOnline()) {
            device.setIsOnline(online);
            changed = true;
        }
        if (event.getReported() != null) {
            // The row is redrawn when the reported power differs from the current state. For
            // example, a powerState of 1 maps to "ON", so a reported "OFF" sets changed. The
            // reported values are applied in every case.
            if (device.getPowerState() != null && !Util.equal(event.getReported().get("power"), device.getPowerState().intValue() == 1 ? "ON" : "OFF")) {
                changed = true;
            }
            device.setCmds(event.getReported());
        }
        // Thermometer reports copy temperature, humidity and time into the device's extra map and
        // always refresh the row.
        if ("Report.Thermometer".equals(cmd)) {
            Map<String, Object> extra = device.getExtra();
            Map<String, Object> reported = event.getReported();
            extra.put("temperature", reported.get("temperature"));
            extra.put("humidity", reported.get("humidity"));
            extra.put("time", reported.get("time"));
            changed = true;
        }
        if (changed && deviceAdapter != null) {
            // Only the affected row is redrawn, at the device's current index in the displayed
            // list.
            deviceAdapter.notifyItemChanged(devices.indexOf(device));
        }
    }

    private DeviceBean findDeviceById(String id) {
        for (DeviceBean device : devices) {
            if (id.equals(device.getDeviceID())) {
                return device;
            }
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            // A deep link with path /deviceDetail and a deviceID query opens that device's detail
            // screen, as if its row had been clicked. Nothing opens before the adapter exists.
            if ("/deviceDetail".equals(data.getPath())) {
                String deviceId = data.getQueryParameter("deviceID");
                if (deviceId != null && deviceAdapter != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getDeviceID().equals(deviceId)) {
                            onItemClick(null, i, i);
                            break;
                        }
                    }
                }
            }
            // Clears the data of the activity's stored intent, so the same link is not handled
            // again.
            getIntent().setData(null);
        }
    }

    @Override
    public void onDataRefresh() {
        queryDeviceStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 104 is used for every device detail screen. On return, whatever the result
        // code, the adapter is asked to remove the device stored in MyApp.navigator.
        if (requestCode == 104) {
            if (deviceAdapter != null) {
                deviceAdapter.removeDevice(MyApp.navigator);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View view, int pos, int id) {
        // Rows without a device type are ignored. For known types, the bean is stored in
        // MyApp.navigator and the matching detail screen is started; unknown types only set
        // navigator.
        if (devices.get(pos) != null && TextUtils.isEmpty(devices.get(pos).getDevice())) {
            return;
        }
        DeviceBean device = devices.get(pos);
        MyApp.navigator = device;
        if ("plug_yt1".equals(device.getDevice())) {
            startActivityForResult(new Intent(this, DeviceOperationPlugActivity.class), 104);
        } else if ("light_yt1".equals(device.getDevice())) {
            startActivityForResult(new Intent(this, DeviceOperationLightActivity.class), 104);
        } else if ("fragrance_lamp_yt1".equals(device.getDevice())) {
            startActivityForResult(new Intent(this, DeviceOperationFragranceLampActivity.class), 104);
        } else if ("thermometer_yt1".equals(device.getDevice())) {
            startActivityForResult(new Intent(this, DeviceOperationThermometerActivity.class), 104);
        }
    }

    @Override
    public void onItemLongClick(View itemView, int pos, int id) {
        // 非拖拽状态时进入排序模式
        if (!dragCallback.isLongPressDragEnabled()) {
            sortDownView.setVisibility(View.VISIBLE);
            addDeviceButton.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            deviceAdapter.setEditMode(true);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        // Moves the bean within the list. For example, with [A,B,C], moving 0 to 2 removes A to
        // leave [B,C], then inserts it at 2 to give [B,C,A].
        DeviceBean device = devices.remove(fromPos);
        devices.add(toPos, device);
        deviceAdapter.notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onItemSwiped(int pos) {
        // do nothing
    }

    /**
     * Starts a status round. awaitingReply is refilled with every non-thermometer device, each one
     * with a key gets an encrypted state request stamped with the same GMT second, and a msgId is
     * recorded only when publishing succeeds.
     */
    private void queryDeviceStatus() {
        if (this.devices.size() <= 0) {
            return;
        }
        this.awaitingReply.clear();
        int now = DateUtils.currentGmtSeconds();
        for (DeviceBean device : this.devices) {
            if ("thermometer_yt1".equals(device.getDevice())) {
                continue;
            }
            // The device is added before the key check, so a device without a key stays awaited
            // and is marked offline when the timer ends, unless a message arrives from it.
            this.awaitingReply.put(device.getDeviceID(), device);
            String key = device.getDeviceKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            MqttDataDownBean request = EventActivity.buildStateRequestAt(now);
            String deviceId = device.getDeviceID();
            String jsonStr = JsonUtil.toJson(request);
            String encrypted = AesCipher.encrypt(jsonStr, key);
            if (SimpleMqttService.publishAsync(device.getDevice(), deviceId, encrypted)) {
                pendingMsgIds.put(deviceId, request.getMsgId());
            }
        }
        // ticked is true once the countdown has passed its first tick, and the timer is then
        // cancelled so the 15-second window restarts from this round.
        if (statusTimer.ticked) {
            statusTimer.cancel();
        }
        statusTimer.start();
    }

    /**
     * Sets each non-thermometer device offline if it is still in awaitingReply and online
     * otherwise. i tracks the row position, and only rows whose state actually flips are redrawn.
     */
    private void markOfflineDevices() {
        int i = -1;
        for (DeviceBean device : this.devices) {
            i += 1;
            if ("thermometer_yt1".equals(device.getDevice())) {
                continue;
            }
            if (this.awaitingReply.get(device.getDeviceID()) != null) {
                if (device.getIsOnline() == 0) {
                    continue;
                }
                device.setIsOnline(0);
            } else {
                if (device.getIsOnline() == 1) {
                    continue;
                }
                device.setIsOnline(1);
            }
            if (deviceAdapter != null) {
                deviceAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * A 15-second countdown with 1-second ticks. onFinish runs markOfflineDevices unless the
     * activity is finishing, then resets ticked.
     */
    private class OnlineCheckTimer extends CountDownTimer {

        boolean ticked = false;

        public OnlineCheckTimer() {
            super(15000L, 1000L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticked = true;
        }

        @Override
        public void onFinish() {
            if (SingleMainActivity.this.isFinishing()) {
                return;
            }
            markOfflineDevices();
            ticked = false;
            cancel();
        }
    }
}
