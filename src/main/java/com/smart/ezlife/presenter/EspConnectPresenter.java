/*
 * Provisions a Wi-Fi device and binds it to the account, moving a ConnectionCallback view through
 * three stages. startScan broadcasts the credentials with EspTouch on an AsyncTask and also
 * subscribes to an MQTT up-topic built from the credentials and this phone's id. A config token
 * can arrive as an MQTT Req.bindApp message or as a bindAppReq reply over a socket opened to the
 * found device. Either path sets the configuring stage and calls the bind API. A Handler runnable
 * raises a timed, not measured, progress value, and stop() tears everything down.
 */
package com.smart.ezlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceBindApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.ConnectionCallback;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.model.StringData;
import com.smart.ezlife.dialog.NetworkAbnormalDialog;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.network.crypto.HashUtil;
import com.smart.framework.network2.SocketClient;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.JsonUtil;

import org.json.JSONObject;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EspConnectPresenter implements EspConnectController {
    /**
     * Stage values are stored in stage and passed to onStateChanged; they also choose the progress
     * speed.
     */
    public static final int STAGE_SCANNING = 1;
    public static final int STAGE_CONNECTING = 2;
    public static final int STAGE_CONFIGURING = 3;

    /**
     * Progress bounds: scanning holds at 50; connecting rises fast to 50, then slowly to 76, and
     * holds there; configuring rises fast to 75, then slowly to 99.
     */
    private static final int PROGRESS_LIMIT = 99;
    private static final int PROGRESS_STAGE_ONE = 50;
    private static final int PROGRESS_STAGE_TWO = 75;
    private static final int PROGRESS_DONE = 99;
    /**
     * The slow tick interval; fast ticks use 30 ms.
     */
    private static final int TICK_DELAY_MS = 1200;

    private Context context;
    private DeviceBindApi api;
    private ConnectionCallback view;
    private DeviceScanTask scanTask;
    private EspWifiAdminSimple scanner;
    private IEsptouchTask discoverer;
    private SocketClient socketClient;
    /**
     * Created on the constructing thread, so every posted runnable, including work handed off from
     * the MQTT and socket callbacks, runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private String deviceType;
    private Runnable timeoutRunnable;
    private NetworkAbnormalDialog dialog;
    private int progress ;// 当前进度数值
    private Runnable progressRunnable;
    private String upTopic;
    private String downTopic;
    /**
     * Written by the scan task, the MQTT listener and the socket callback, and read by the
     * progress runnable on each tick.
     */
    private int stage;
    /**
     * Held by the timeout runnable and while the scan task builds the discoverer.
     */
    private final Object lock = new Object();

    public EspConnectPresenter(Context appContext, ConnectionCallback callback, String deviceType) {
        // Shown when the scan ends without a usable result. The context must be an Activity, and a
        // finishing Activity gets no dialog. Any exception, such as a context that is not an
        // Activity, is only printed.
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Log.i("", "progress dialog is canceled");
                    try {
                        if (!((Activity) context).isFinishing()) {
                            showEspTimeoutDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.progress = 0;
        this.progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Works on a local copy and writes back only when the value changed, so onProgress
                // fires only on real changes.
                int current = progress;
                // Reaching 99 ends the ticks, and so does a stage that matches none of the three
                // values, because nothing is reposted.
                if (PROGRESS_LIMIT > current) {
                    if (stage == STAGE_SCANNING) { // 扫描设备的进度
                        if (current < PROGRESS_STAGE_ONE) {
                            current += 1;
                            handler.postDelayed(this, TICK_DELAY_MS);
                        } else { // 等下一阶段
                            handler.postDelayed(this, TICK_DELAY_MS);
                        }
                    } else if (stage == STAGE_CONNECTING) { // 连接资源的进度
                        if (current < PROGRESS_STAGE_ONE) {
                            current += 1;
                            handler.postDelayed(this, 30);
                        } else if (current >= PROGRESS_STAGE_ONE && current <= PROGRESS_STAGE_TWO) {
                            current += 1;
                            handler.postDelayed(this, TICK_DELAY_MS);
                        } else { // 等下一阶段
                            handler.postDelayed(this, TICK_DELAY_MS);
                        }
                    } else if (stage == STAGE_CONFIGURING) { // 确认绑定的进度
                        // Example: entering configuring at 76 skips the fast branch and adds 1
                        // every 1.2 s, reaching 99 after 23 ticks, about 28 s; entering below 75
                        // first climbs every 30 ms.
                        if (current < PROGRESS_STAGE_TWO) {
                            current += 1;
                            handler.postDelayed(this, 30);
                        } else if (current <= PROGRESS_DONE) {
                            current += 1;
                            handler.postDelayed(this, TICK_DELAY_MS);
                        }
                    }
                    if (current != progress) {
                        progress = current;
                        view.onProgress(progress);
                    }
                }
            }
        };
        // One AsyncTask per presenter, and an AsyncTask executes only once, so startScan can run
        // only once on a presenter.
        this.scanTask = new DeviceScanTask();
        this.context = appContext;
        this.api = new DeviceBindApi(appContext);
        this.view = callback;
        this.deviceType = deviceType;
    }

    /**
     * Registers the device with the server using its config token. When success is true (the MQTT
     * path), a successful bind is acknowledged by publishing an encrypted Rsp.bindApp on
     * downTopic, and the view's result depends on whether that publish went out. When it is false
     * (the socket path), the server data goes to onBoundOverSocket.
     */
    private void bindApp(String deviceType, String configToken, boolean success) {
        api.bindDevice(deviceType, configToken, new ResultCallback<StringData>() {
            @Override
            public void onSuccess(StringData result) {
                if (result != null && result.isSuccess()) {
                    if (success) {
                        // The reply carries a fresh message id and the current GMT time in
                        // seconds, and is encrypted with the same key used to decrypt incoming
                        // messages.
                        Map<String, Object> reply = new HashMap<>();
                        reply.put("cmd", "Rsp.bindApp");
                        reply.put("msgId", DeviceIdUtil.newId());
                        reply.put("code", 200);
                        reply.put("t", DateUtils.currentGmtSeconds());
                        reply.put("ver", "1.0");
                        String message = AesCipher.encrypt(JsonUtil.toJson(reply), "YOUR_16B_AES_KEY");
                        boolean published = SimpleMqttService.publishBytes(downTopic, message.getBytes());
                        if (published) {
                            view.onBindSucceeded();
                        } else {
                            view.onBindFailed("");
                        }
                    } else {
                        view.onBoundOverSocket(result.getData());
                    }
                } else {
                    if (result != null) {
                        ToastUtils.show(context, result.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                    // A rejected bind shows its code and also fails the bind in the view.
                    view.onBindFailed("");
                }
            }

            @Override
            public void onFailure(String message) {
                view.onBindFailed(message);
            }
        });
    }

    @Override
    public void startScan(String ssid, String password, String deviceCount) {
        this.scanner = new EspWifiAdminSimple(context);
        // Read before the scan starts; when the BSSID is null, the EspTouch scan still runs but no
        // MQTT subscription is made.
        String bssid = this.scanner.getWifiConnectedBssid();

        // execute runs onPreExecute at once on this thread, so stage is already scanning when the
        // first progress tick fires 1.2 s later.
        this.scanTask.execute(ssid, bssid, password, deviceCount);
        this.handler.postDelayed(this.progressRunnable, TICK_DELAY_MS);

        String uId = DeviceIdUtil.getDeviceId(this.context);
        if (!TextUtils.isEmpty(uId) && bssid != null) {
            // Example: the up-topic reads mtopic/<hash of SSID+password>/<phone id>/up, so a
            // different network or password gives a different topic.
            String encode = HashUtil.encode(ssid + password);
            this.upTopic = String.format("mtopic/%s/%s/up", encode, uId);
            this.downTopic = String.format("mtopic/%s/%s/down", encode, uId);

            SimpleMqttService.subscribe(upTopic, new org.eclipse.paho.client.mqttv3.IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                    // The listener may receive other topics; only this session's up-topic is
                    // handled.
                    if (!upTopic.equals(topic)) return;

                    byte[] msgBytes = message.getPayload();
                    String decode = AesCipher.decrypt(new String(msgBytes), "YOUR_16B_AES_KEY");
                    String result = JsonUtil.extractJsonObject(decode);
                    if (TextUtils.isEmpty(result)) return;

                    MqttDataBean bean = JsonUtil.fromJson(result, MqttDataBean.class);
                    if (bean != null && "Req.bindApp".equals(bean.getCmd())) {
                        if (bean.getReported().containsKey("ssid") && bean.getReported().containsKey("configToken")) {
                            Object reportedSsid = bean.getReported().get("ssid");
                            // A bind request that reports a different network is ignored.
                            if (!reportedSsid.equals(ssid)) return;

                            // The stage is set on the MQTT thread, while the view update and the
                            // API call are posted to the handler's thread.
                            stage = STAGE_CONFIGURING;
                            handler.post(() -> this.onBindRequest(bean));
                        }
                    }
                }

                private void onBindRequest(MqttDataBean bean) {
                    view.onStateChanged(stage);
                    bindApp(deviceType, (String) bean.getReported().get("configToken"), true);
                }
            });
        }
    }

    @Override
    public void connectDevice(String host, int port) {
        // Socket callbacks arrive off the handler thread, so each one posts its view call through
        // the handler.
        this.socketClient = new SocketClient(host, port, new SocketClient.SocketCallback() {
            @Override
            public void onError(SocketClient client) {
                handler.post(() -> reportSocketError());
            }

            private void reportSocketError() {
                view.onSocketFailed();
            }

            @Override
            public void onMessage(String message) {
                try {
                    String decode = AesCipher.decrypt(message, "YOUR_16B_AES_KEY");
                    String result = JsonUtil.extractJsonObject(decode);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        // Any other command, an empty token, a missing key or a decrypt error
                        // falls through to reportFailure below.
                        if ("bindAppReq".equals(object.getString("cmd"))) { // 绑定的码
                            String Token = object.getString("configToken");
                            if (!TextUtils.isEmpty(Token)) {
                                stage = STAGE_CONFIGURING;
                                handler.post(() -> bindWithToken(Token));
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(() -> reportFailure());
            }

            private void bindWithToken(String Token) {
                view.onStateChanged(stage);
                bindApp(deviceType, Token, false);
            }

            private void reportFailure() {
                view.onSocketFailed();
            }

            @Override
            public void onSent() {
                // A completed send is reported to the view as a finished bind.
                handler.post(() -> reportBindSucceeded());
            }

            private void reportBindSucceeded() {
                view.onBindSucceeded();
            }
        });
        this.socketClient.start();
    }

    @Override
    public void sendMessage(String message) {
        if (this.socketClient != null) {
            // Ignored when connectDevice has not yet created a socket.
            this.socketClient.sendAsync(message);
        }
    }

    @Override
    public void stop() {
        if (this.socketClient != null) {
            this.socketClient.disconnect();
        }
        if (this.discoverer != null) {
            this.discoverer.interrupt();
        }
        if (!this.scanTask.isCancelled()) {
            // cancel(true) interrupts the background scan, and a cancelled AsyncTask does not run
            // onPostExecute.
            this.scanTask.cancel(true);
        }
        if (this.upTopic != null) {
            SimpleMqttService.unsubscribe(upTopic);
        }
        this.handler.removeCallbacks(this.progressRunnable);
        // Removing both runnables stops the progress ticks and any pending timeout dialog.
        this.handler.removeCallbacks(this.timeoutRunnable);

    }

    @Override
    public void showNetworkAbnormalDialog() {
        // Shares the dialog field with the timeout dialog, so while either one is showing, no
        // second dialog opens.
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        NetworkAbnormalDialog.Builder mBuilder = new NetworkAbnormalDialog.Builder(this.context);
        Resources mResources = this.context.getResources();
        mBuilder.setTitleIcon(mResources.getDrawable(R.drawable.close_esp_connect_icon));
        mBuilder.setHeaderBackground(mResources.getDrawable(R.drawable.dialog_con_network_abnormal_orange_bg));
        mBuilder.setMessage(mResources.getString(R.string.con_network_abnormal_two_body_hint));
        mBuilder.setPositiveButton(R.string.start_connect_network_left_btn,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton(R.string.start_connect_network_right_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onStopChosen(dialog, which);
            }
        });
        this.dialog = mBuilder.create();
        // Not cancelable, so it closes only through its buttons; the negative button ends the flow
        // through onStopConnecting.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    private void onStopChosen(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.view.onStopConnecting();
    }

    // 连接超时这里显示结果。
    public void showEspTimeoutDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }
        NetworkAbnormalDialog.Builder mBuilder = new NetworkAbnormalDialog.Builder(this.context);
        Resources mResources = this.context.getResources();
        mBuilder.setTitleIcon(mResources.getDrawable(R.drawable.does_not_support_5g_icon));
        mBuilder.setHeaderBackground(mResources.getDrawable(R.drawable.dialog_con_network_abnormal_orange_bg));
        mBuilder.setMessage(mResources.getString(R.string.start_connect_network_esp_time_out_dialog_body));
        mBuilder.setOneButton(mResources.getString(R.string.start_connect_network_esp_time_out_dialog_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The single button closes the dialog and leaves the next step to the view through
                // onScanTimedOut.
                EspConnectPresenter.this.view.onScanTimedOut();
            }
        });
        this.dialog = mBuilder.create();
        this.dialog.show();
    }

    /**
     * Runs the EspTouch broadcast in the background; stage changes and view calls happen in
     * onPreExecute and onPostExecute, on the main thread.
     */
    private class DeviceScanTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        @Override
        protected void onPreExecute() {
            stage = STAGE_SCANNING;
            view.onStateChanged(stage);
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
           return scanDevices(params);
        }

        protected List<IEsptouchResult> scanDevices(String... params) {
            int count;
            synchronized(lock) {
                // The lock keeps the timeout runnable from running while the discoverer is being
                // built; the blocking executeForResults call below runs outside it.
                String ssid = scanner.getWifiConnectedSsidAscii(params[0]);
                String bssid = params[1];
                String password = params[2];
                // A non-numeric device count throws NumberFormatException on the background
                // thread.
                count = Integer.parseInt(params[3]);
                discoverer = new EsptouchTask(ssid, bssid, password, context);
                discoverer.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(IEsptouchResult device) { }
                });
            }
            return discoverer.executeForResults(count);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            onDevicesFound(result);
        }

        protected void onDevicesFound(List<IEsptouchResult> devices) {
            // Only the first result decides success; a null or empty list, or a cancelled or
            // failed first result, leads to the timeout dialog.
            if (devices != null && devices.size() > 0) {
                IEsptouchResult device = devices.get(0);
                if (!device.isCancelled() && device.isSuc()) {
                    InetAddress ip = null;
                    Iterator<IEsptouchResult> iterator = devices.iterator();
                    if (iterator.hasNext()) {
                        ip = iterator.next().getInetAddress();
                    }
                    // The first device's address is used with the fixed port 7003 to open the
                    // socket that carries the config token.
                    connectDevice(ip.getHostAddress(), 7003);
                    stage = STAGE_CONNECTING;
                    view.onStateChanged(stage);
                    return; // 避免启动倒计时器
                }
            }
            // Posted at once, not delayed, because the scan has already finished without a device.
            handler.post(timeoutRunnable);
        }
    }
}
