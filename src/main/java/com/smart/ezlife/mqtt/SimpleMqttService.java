/*
 * Keeps one process-wide MQTT client alive inside an Android Service and exposes static helpers
 * that other code calls to manage topics and to publish. The start, restart and restartIfNeed
 * helpers send an action extra to onStartCommand. That method reads stored credentials and, when
 * it needs to, calls connectAsync, which builds a fresh client on a TaskExecutor thread. The
 * static client and the topics list are shared by all callers. On each connect or reconnect, every
 * stored topic is subscribed again, and incoming messages are converted and posted on EventBus.
 * Subscribing and publishing do nothing, or trigger a restart, until the client reports that it is
 * connected.
 */
package com.smart.ezlife.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.format.MessageEvent;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.PreferenceHelper;
import com.smart.framework.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

/**
 * 对 Mqtt 进行简单的封装，保持一个 Mqtt SDK 对象，完成连接、确认等操作，订阅发布操作需要有连接以后才能正常工作。
 */

public class SimpleMqttService extends Service {
    private static final String TAG = "SimpleMqttService";
    /**
     * The name of the Intent extra whose value selects one of the four actions below.
     */
    private static final String ACTION_KEY = "action_key";
    private static final String ACTION_START = "START";
    private static final String ACTION_RESTART_IF_NEED = "RESTART_IF_NEED";
    private static final String ACTION_RESTART = "RESTART";
    private static final String ACTION_STOP = "STOP";
    /**
     * The credentials used for the last connect attempt; START compares them with the stored
     * values to decide whether to reconnect.
     */
    private String userName = "";
    private String serverHost = "";
    private String password = "";
    /**
     * Set before a background connect is queued and cleared when it ends, so RESTART and
     * RESTART_IF_NEED do not start a second attempt meanwhile.
     */
    private boolean connecting;
    /**
     * Static so that the static helpers can reach it; clientLock is held only while the client is
     * created and connected, and while it is disconnected.
     */
    private static MqttClient client;
    private static Object clientLock = new Object();

    /**
     * The wanted subscriptions, kept across reconnects because connectComplete subscribes all of
     * them again.
     */
    private static ArrayList<String> topics = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra(ACTION_KEY);
            // START reconnects whenever any credential has changed, and otherwise only when there
            // is no client or it is not connected.
            if (ACTION_START.equals(action)) {
                String userName = PreferenceHelper.getRsaTransformed("es_s2" ,true);
                String serverHost = PreferenceHelper.getRsaTransformed("ez_s1", true);
                String password = PreferenceHelper.getRsaTransformed("es_s3", true);
                //账号密码或者 host 有变化时，肯定是需要重连了
                if (!this.userName.equals(userName)
                        || !this.serverHost.equals(serverHost)
                        || !this.password.equals(password)) {
                    this.userName = userName;
                    this.serverHost = serverHost;
                    this.password = password;
                    connectAsync();
                } else {//如果这次要开启的参数和上一次一模一样的话，判断 client 是否为空或未连接，是的话重新连接
                    if (client == null || !client.isConnected()) {
                        connectAsync();
                    }
                }
            } else if (ACTION_RESTART.equals(action)) {
                //如果没在启动中，并且目前没有在用的 mqtt，再连一连
                if (connecting || (client != null && client.isConnected())) {
                    return super.onStartCommand(intent, flags, startId);
                }
                userName = PreferenceHelper.getRsaTransformed("es_s2", true);
                serverHost = PreferenceHelper.getRsaTransformed("ez_s1", true);
                password = PreferenceHelper.getRsaTransformed("es_s3", true);
                connectAsync();
            } else if (ACTION_RESTART_IF_NEED.equals(action)) {
                // With no client, this sends a RESTART intent back to this service unless a
                // connect is pending. With a client, it reconnects only when all the cached
                // credentials are non-empty.
                if (client == null) {
                    // 当前重连 TAG 为 false 的时候才可以去重连
                    if (!connecting) {
                        restart(this.getApplication());
                    }
                } else if (!TextUtils.isEmpty(userName)
                        && !TextUtils.isEmpty(serverHost)
                        && !TextUtils.isEmpty(password)) {
                    if (!client.isConnected()) {
                        connectAsync();
                    }
                }
            } else if (ACTION_STOP.equals(action)) {
                stopAsync();
            }
            // Clears the action from this Intent object after it has been handled.
            intent.removeExtra(ACTION_KEY);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopAsync();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The returned Binder has no methods of its own; all interaction goes through the static
        // helpers.
        return new Binder();
    }

    private void stopAsync() {
        TaskExecutor.execute(() -> {
            stopService();
        });
    }

    private void stopService() {
        disconnectClient();
    }

    /**
     * Detaches the callback before disconnecting so the old client delivers nothing more. The
     * client is set to null even when disconnect or close throws, because the catch block falls
     * through.
     */
    private void disconnectClient() {
        synchronized (clientLock) {
            if (client != null) {
                try {
                    client.setCallback((MqttCallback) null);
                    client.disconnect();
                    client.close(true);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                client = null;
            }
        }
    }

    private void connectAsync() {
        // Set on the caller's thread before the task is queued, so a RESTART that arrives before
        // the task runs is already skipped.
        connecting = true;
        TaskExecutor.execute(() -> {
            connectClient();
        });
    }

    private void connectClient() {
        try {
            // With any credential empty, the attempt ends without touching the existing client.
            if (TextUtils.isEmpty(serverHost) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                connecting = false;
                return;
            }
            MemoryPersistence memoryPersistence;
            memoryPersistence = new MemoryPersistence();
            // Tears down the previous client first; disconnectClient takes clientLock itself, so
            // it runs before this block enters the lock.
            disconnectClient();
            synchronized (clientLock) {
                // 初始化 client
                client = new MqttClient("tcp://" + serverHost, DeviceIdUtil.randomUuid(), memoryPersistence);
                MqttConnectOptions connectOptions = new MqttConnectOptions();
                connectOptions.setUserName(userName);
                connectOptions.setServerURIs(new String[]{"tcp://" + serverHost});
                connectOptions.setPassword(password.toCharArray());
                // 设置是否清除缓存，若为false，订阅者即使断电离线也能收到最后发送的那条消息
                connectOptions.setCleanSession(true);
                // 设置心跳包发送间隔，单位为秒，超过时间client会发送ping消息确保连接没有断开
                connectOptions.setKeepAliveInterval(90);
                // Paho retries on its own after a loss and then calls connectComplete with
                // reconnect set to true.
                connectOptions.setAutomaticReconnect(true);
                client.setCallback(new MqttCallbackExtended() {

                    // Counts losses since the last connectComplete on this client's callback; a
                    // new client starts again at 0.
                    int failures = 0;

                    @Override
                    public void connectionLost(Throwable cause) {
                        failures ++;
                        cause.printStackTrace();
                        // On the fifth loss without a completed connect in between, this sends a
                        // RESTART, which does nothing if a connect is pending or the client is
                        // connected again.
                        if (failures >= 5) {
                            SimpleMqttService.restart(SimpleMqttService.this.getApplication());
                        }
                    }

                    // 接收到信息后的处理方式，通知到手机页面
                    @Override
                    public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage mqttMessage) {
                        try {
                            MqttMessage message = toMqttMessage(topic, mqttMessage);
                            // Posts the converted message on the default EventBus with code 3; a
                            // failure in conversion or posting is only printed.
                            EventBus.getDefault().post(new MessageEvent(3, message));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {
                        // Subscribes the full stored list again, tells EventBus subscribers with
                        // code 4, and resets the loss counter.
                        subscribeTopics(topics);
                        EventBus.getDefault().post(new MessageEvent(4, ""));
                        failures = 0;
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                    }
                });
                // Blocks this worker thread until the connection succeeds or throws; the catch
                // below prints the error, and then connecting is cleared in either case.
                client.connect(connectOptions);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        connecting = false;
    }

    private MqttMessage toMqttMessage(String topic, org.eclipse.paho.client.mqttv3.MqttMessage mqttMessage) {
        MqttMessage message = new MqttMessage();
        message.setTopic(topic);
        message.setQos(mqttMessage.getQos());
        message.setPayload(mqttMessage.getPayload());
        // The sender is the third path segment; for example, "a/b/c/d" splits into 4 parts, giving
        // "c", while "a/b/c" has only 3 parts and keeps the default.
        if ((!TextUtils.isEmpty(topic)) && (topic.split("/").length > 3))
            message.setSender(topic.split("/")[2]);
        return message;
    }


    /**
     * Returns quietly for an empty list or when the client is not connected; otherwise it
     * subscribes all topics in one call at QoS 2.
     */
    private static void subscribeTopics(List<String> topics) {
        int topicLength = topics.size();
        try {
            if (topicLength == 0 || client == null || !client.isConnected()) {
                return;
            }
            int[] qos = new int[topicLength];
            for (int i = 0; i < topicLength; i++) {
                //订阅所有消息
                qos[i] = MqttMessage.QOS_EXACTLY_ONCE;
            }
            client.subscribe(topics.toArray(new String[topicLength]), qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context) {
        Intent service = new Intent(context, SimpleMqttService.class);
        service.putExtra(ACTION_KEY, ACTION_START);
        context.startService(service);
    }

    public static void restart(Context context) {
        Intent service = new Intent(context, SimpleMqttService.class);
        service.putExtra(ACTION_KEY, ACTION_RESTART);
        context.startService(service);
    }

    public static void restartIfNeed(Context context) {
        Intent service = new Intent(context, SimpleMqttService.class);
        service.putExtra(ACTION_KEY, ACTION_RESTART_IF_NEED);
        context.startService(service);
    }

    public static void stop(Context context) {
        Intent service = new Intent(context, SimpleMqttService.class);
        service.putExtra(ACTION_KEY, ACTION_STOP);
        // Uses stopService, so this extra never reaches onStartCommand; the disconnect happens
        // through onDestroy instead.
        context.stopService(service);
    }

    /**
     * Adds only topics not already stored, so duplicates inside addList are added once. For
     * example, with stored [a] and addList [a, b, b], only b is added.
     */
    public static void addTopics(ArrayList<String> addList) {
        List<String> addedTopics = new ArrayList<>();
        for (String addedTopic : addList) {
            if (!topics.contains(addedTopic)) {
                addedTopics.add(addedTopic);
                topics.add(addedTopic);
            }
        }
        // When connected, only the new topics are subscribed. Otherwise a RESTART is sent, and
        // connectComplete later subscribes the whole list.
        if (client != null && client.isConnected()) {
            if (addedTopics.size() > 0) {
                subscribeTopics(addedTopics);
            }
            return;
        }
        //这里出现异常不好处理，先重启服务
        restart(MyApp.getInstance());
    }

    /**
     * While connected, this unsubscribes stored topics missing from newList and subscribes the
     * ones that are new; for example, stored [a, b] and new [b, c] unsubscribe a and subscribe c.
     */
    public static void setTopics(ArrayList<String> newList) {
        if (client != null && client.isConnected()) {
            for (String topic : topics) {
                if (!newList.contains(topic)) {
                    try {
                        client.unsubscribe(topic);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
            List<String> addedTopics = new ArrayList<>(newList);
            addedTopics.removeAll(topics);
            subscribeTopics(addedTopics);
        }
        // The stored list becomes the caller's own list object, even when not connected; the next
        // connectComplete subscribes it.
        topics = newList;
    }

    /**
     * Returns true when the publish was queued while the client was connected, which does not
     * confirm delivery. Returns false after sending a RESTART.
     */
    public static boolean publishAsync(final String pk, final String deviceName, String model) {
        boolean sended = false;
        //判断 client 是否还存在，已经连接上
        if (client != null && client.isConnected()) {
            TaskExecutor.execute(() -> {
                publishNow(model, pk, deviceName);
            });
            sended = true;
        }
        if (!sended) {
            restart(MyApp.getInstance());
        }
        return sended;
    }

    private static void publishNow(String model, String pk, String deviceName) {
        // The payload is the bytes of model in the platform default charset, sent at QoS 2 and not
        // retained.
        org.eclipse.paho.client.mqttv3.MqttMessage mqttMessage = new org.eclipse.paho.client.mqttv3.MqttMessage(model.getBytes());
        mqttMessage.setQos(MqttMessage.QOS_EXACTLY_ONCE);
        mqttMessage.setRetained(false);
        try {
            // Checks the connection again, because the client may have dropped or been replaced
            // since publishAsync queued this task.
            if (client != null && client.isConnected()) {
                client.publish(String.format("mtopic/%s/%s/down", pk, deviceName), mqttMessage);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener subscription is not added to topics, so it is not restored after a reconnect;
     * when not connected, the call does nothing.
     */
    public static void subscribe(String topic, IMqttMessageListener listener) {
        if (client != null && client.isConnected()) {
            try {
                client.subscribe(topic, MqttMessage.QOS_EXACTLY_ONCE, listener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the stored topics list unchanged, so a topic that is still in the list is subscribed
     * again on the next connectComplete.
     */
    public static void unsubscribe(String topic) {
        if (client != null && client.isConnected()) {
            try {
                client.unsubscribe(topic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes on the caller's thread at QoS 2. Returns true only if publish returned without
     * throwing, and returns false when not connected, without sending a RESTART.
     */
    public static boolean publishBytes(String topic, byte[] bytes) {
        //判断 client 是否还存在，已经连接上
        if (client != null && client.isConnected()) {
            try {
                org.eclipse.paho.client.mqttv3.MqttMessage mqttMessage = new org.eclipse.paho.client.mqttv3.MqttMessage(bytes);
                mqttMessage.setQos(MqttMessage.QOS_EXACTLY_ONCE);
                mqttMessage.setRetained(false);
                client.publish(topic, mqttMessage);
                return true;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
