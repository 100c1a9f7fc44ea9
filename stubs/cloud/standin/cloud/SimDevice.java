/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here) and, in this file, for the real devices: one simulated device is a Paho
 * client of the stand-in broker. It listens on mtopic/<type>/<deviceID>/down, decrypts with its
 * deviceKey, answers Req.State / Req.Control / Req.ElectricState / Req.UpgradeFirmware with the
 * matching Rsp.* carrying its real current state on mtopic/<type>/<deviceID>/up, changes that state
 * on Req.Control (and then sends Report.State), says Report.Connected / Report.Disconnected when it
 * goes online or offline, and a thermometer reads every 30 s and sends Report.Thermometer when its
 * config says (ThermometerSettings.reportDue).
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class SimDevice implements MqttCallback {
    static final int THERMOMETER_PERIOD_SECONDS = 30;
    private static final Map<String, SimDevice> ALL = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Random RANDOM = new Random();
    /** Handles the devices' messages and the thermometers' readings, off Paho's own threads. */
    private static ScheduledExecutorService worker;

    final String id;
    final String type;
    private final String key;
    private final Map<String, Object> state = new LinkedHashMap<>();
    private final MqttClient client;
    private volatile boolean online;
    /** Without power the device answers and reports nothing, though the broker has not yet noticed it gone. */
    volatile boolean powered = true;
    /** How long the device takes to answer, in ms (a slow network). */
    volatile long latency;
    /** Load in watts while on, for Rsp.ElectricState. */
    private final double watts;
    private long meteredAt = System.currentTimeMillis();
    /** The thermometer's last Report.Thermometer reading. */
    private Map<String, Object> reported;

    static synchronized void startAll() {
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-cloud-devices");
            t.setDaemon(true);
            return t;
        });
        worker.scheduleAtFixedRate(SimDevice::readThermometers, THERMOMETER_PERIOD_SECONDS, THERMOMETER_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    static synchronized void stopAll() {
        for (SimDevice device : ALL.values()) {
            try {
                if (device.client.isConnected()) {
                    device.client.disconnect();
                }
                device.client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        ALL.clear();
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    /** Makes the simulated device of a stored device and brings it online. */
    static SimDevice create(Devices.Device device) throws MqttException {
        SimDevice sim = new SimDevice(device.id, device.type, device.key);
        ALL.put(sim.id, sim);
        sim.setOnline(true);
        return sim;
    }

    static SimDevice get(String id) {
        return id == null ? null : ALL.get(id);
    }

    private SimDevice(String id, String type, String key) throws MqttException {
        this.id = id;
        this.type = type;
        this.key = key;
        switch (type) {
            case Devices.PLUG:
                state.put("power", "OFF");
                state.put("rssi", 80);
                watts = 60;
                break;
            case Devices.LIGHT:
                state.put("power", "ON");
                state.put("brightness", 80);
                state.put("colorTemperature", 50);
                state.put("rssi", 60);
                watts = 9;
                break;
            case Devices.FRAGRANCE_LAMP:
                state.put("power", "OFF");
                state.put("brightness", 60);
                state.put("color", hsb(30, 0.8, 0.6));
                state.put("powerLevel", 50);
                state.put("rssi", 45);
                watts = 12;
                break;
            default:
                state.put("temperature", 23.5);
                state.put("humidity", 48);
                state.put("batteryCapacity", 96);
                state.put("powerType", 0);
                state.put("rssi", 80);
                state.put("sensorType", 0);
                watts = 0;
        }
        Broker.allow(id, key);
        client = new MqttClient(Broker.uri(), id, new MemoryPersistence());
        client.setCallback(this);
    }

    /** Offline: says Report.Disconnected and leaves the broker, so it answers nothing until it is back. */
    synchronized void setOnline(boolean on) throws MqttException {
        if (on == online) {
            return;
        }
        if (on) {
            MqttConnectOptions options = Broker.options(id, key);
            options.setWill(upTopic(), payload("Report.Disconnected", newMsgId(), null), 1, false);
            // On a busy machine Moquette 0.17 can drop a connection whose SUBSCRIBE comes before it has marked the
            // CONNACK sent, and Paho's client can still be ending the last disconnect (32102): the device then
            // connects again a moment later.
            for (int attempt = 1; ; attempt++) {
                try {
                    client.connect(options);
                    client.subscribe("mtopic/" + type + "/" + id + "/down", 1);
                    break;
                } catch (MqttException e) {
                    if (attempt == 3 || client.isConnected()) {
                        throw e;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
            online = true;
            send("Report.Connected", newMsgId(), state());
            if (Devices.THERMOMETER.equals(type)) {
                send("Report.Thermometer", newMsgId(), reported = reading());
            }
        } else {
            send("Report.Disconnected", newMsgId(), null);
            online = false;
            client.disconnect();
        }
    }

    boolean isOnline() {
        return online;
    }

    /** A copy of the current state (the reported map). */
    synchronized Map<String, Object> state() {
        Map<String, Object> copy = new LinkedHashMap<>(state);
        if (copy.get("color") instanceof Map) {
            copy.put("color", new LinkedHashMap<>((Map<?, ?>) copy.get("color")));
        }
        return copy;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        ScheduledExecutorService w = worker;
        if (w == null) {
            return;
        }
        w.schedule(() -> {
            try {
                handle(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, latency, TimeUnit.MILLISECONDS);
    }

    @Override
    public void connectionLost(Throwable cause) {
        online = false;
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private synchronized void handle(String payload) throws MqttException {
        String json = Http.decrypt(payload, key);
        if (json == null || !online || !powered) {
            return;
        }
        JsonObject request = Http.GSON.fromJson(json, JsonObject.class);
        String cmd = request.has("cmd") ? request.get("cmd").getAsString() : "";
        String msgId = request.has("msgId") ? request.get("msgId").getAsString() : newMsgId();
        switch (cmd) {
            case "Req.State":
                send("Rsp.State", msgId, state());
                break;
            case "Req.Control":
                JsonElement desired = request.get("desired");
                boolean changed = desired != null && desired.isJsonObject() && apply(desired.getAsJsonObject());
                send("Rsp.Control", msgId, state());
                if (changed) {
                    send("Report.State", newMsgId(), state());
                }
                break;
            case "Req.ElectricState":
                send("Rsp.ElectricState", msgId, electric());
                break;
            case "Req.UpgradeFirmware":
                Map<String, Object> firmware = new LinkedHashMap<>();
                firmware.put("vn", DeviceManage.upgrade(id));
                send("Rsp.UpgradeFirmware", msgId, firmware);
                break;
            default:
                break;
        }
    }

    /** Takes the desired values this type has: power "ON"/"OFF", numbers within the type list's ranges, colour {h,s,b}. */
    private boolean apply(JsonObject desired) {
        Map<String, Object> before = state();
        meter();
        for (Map.Entry<String, JsonElement> entry : desired.entrySet()) {
            JsonElement value = entry.getValue();
            switch (entry.getKey()) {
                case "power":
                    if (state.containsKey("power") && value.isJsonPrimitive()
                            && ("ON".equals(value.getAsString()) || "OFF".equals(value.getAsString()))) {
                        state.put("power", value.getAsString());
                    }
                    break;
                case "brightness":
                    setNumber("brightness", value, 1, 100);
                    break;
                case "colorTemperature":
                    // Choosing a colour temperature leaves colour mode.
                    if (setNumber("colorTemperature", value, 0, 100)) {
                        state.remove("color");
                    }
                    break;
                case "powerLevel":
                    setNumber("powerLevel", value, 10, 100);
                    break;
                case "color":
                    if ((Devices.LIGHT.equals(type) || Devices.FRAGRANCE_LAMP.equals(type)) && value.isJsonObject()) {
                        JsonObject c = value.getAsJsonObject();
                        if (c.has("h") && c.has("s") && c.has("b")) {
                            state.put("color", hsb(c.get("h").getAsDouble(), c.get("s").getAsDouble(), c.get("b").getAsDouble()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return !before.equals(state());
    }

    private boolean setNumber(String name, JsonElement value, int min, int max) {
        if (!state.containsKey(name) || !value.isJsonPrimitive()) {
            return false;
        }
        try {
            state.put(name, (int) Math.max(min, Math.min(max, Math.round(value.getAsDouble()))));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, Object> hsb(double h, double s, double b) {
        Map<String, Object> color = new LinkedHashMap<>();
        color.put("h", h);
        color.put("s", s);
        color.put("b", b);
        return color;
    }

    /** Records the energy used since the last count while the power was on, for the statistics. */
    private void meter() {
        long now = System.currentTimeMillis();
        if ("ON".equals(state.get("power"))) {
            Power.record(id, meteredAt, now, watts);
        }
        meteredAt = now;
    }

    synchronized Map<String, Object> electric() {
        meter();
        boolean on = "ON".equals(state.get("power"));
        Map<String, Object> electric = new LinkedHashMap<>();
        electric.put("current", on ? Math.round(watts / 220 * 1000) / 1000.0 : 0.0);
        electric.put("voltage", 220.0);
        electric.put("powerConsumption", on ? watts : 0.0);
        return electric;
    }

    /** The thermometer's reading as Report.Thermometer carries it. */
    private synchronized Map<String, Object> reading() {
        Map<String, Object> reading = state();
        long now = System.currentTimeMillis() / 1000;
        reading.put("time", now);
        reading.put("currentTime", now);
        return reading;
    }

    private static void readThermometers() {
        for (SimDevice device : ALL.values()) {
            if (!Devices.THERMOMETER.equals(device.type) || !device.online || !device.powered) {
                continue;
            }
            try {
                synchronized (device) {
                    double t = (Double) device.state.get("temperature") + (RANDOM.nextInt(7) - 3) / 10.0;
                    int h = (Integer) device.state.get("humidity") + RANDOM.nextInt(3) - 1;
                    device.state.put("temperature", Math.round(Math.max(16, Math.min(32, t)) * 10) / 10.0);
                    device.state.put("humidity", Math.max(30, Math.min(75, h)));
                    Map<String, Object> reading = device.reading();
                    if (ThermometerSettings.reportDue(Devices.get(device.id), device.reported, reading)) {
                        device.send("Report.Thermometer", newMsgId(), reading);
                        device.reported = reading;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String upTopic() {
        return "mtopic/" + type + "/" + id + "/up";
    }

    private static String newMsgId() {
        return "DEV-" + SEQUENCE.incrementAndGet();
    }

    /** MqttDataBean JSON {cmd, msgId, code, t, ver, reported}, AES-encrypted with the device key. */
    private byte[] payload(String cmd, String msgId, Map<String, Object> reported) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("cmd", cmd);
        message.put("msgId", msgId);
        message.put("code", 200);
        message.put("t", String.valueOf(System.currentTimeMillis() / 1000));
        message.put("ver", "1.0");
        if (reported != null) {
            message.put("reported", reported);
        }
        return Http.encrypt(Http.GSON.toJson(message), key).getBytes(StandardCharsets.UTF_8);
    }

    private void send(String cmd, String msgId, Map<String, Object> reported) throws MqttException {
        client.publish(upTopic(), payload(cmd, msgId, reported), 1, false);
    }
}
