/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file keeps the thermometers' alarm messages: one when a reading
 * crosses a threshold of the device's config (tSet / hSet: [change, low, high], in °C and %) and
 * one when the thermometer goes offline. It answers the message list (10 a page, newest first,
 * older pages by time), marking them read and clearing them, and feeds the unread count of
 * device/getUnreadMsgCount (Thermometers.UNREAD).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Messages {
    private static final int PAGE = 10;

    /** One message: time in seconds. */
    private static final class Message {
        final int id;
        final String title;
        final String content;
        final long time;
        volatile boolean read;

        Message(int id, String title, String content, long time) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.time = time;
        }
    }

    /** device id -> its messages, newest first (changed under the list's lock). */
    private static final Map<String, List<Message>> MESSAGES = new ConcurrentHashMap<>();
    /** device id -> the thresholds its last reading was beyond. */
    static final Map<String, Set<String>> ALARMS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    private Messages() {
    }

    static void install() {
        MESSAGES.clear();
        ALARMS.clear();
        Http.add("device/getMsgList", true, Messages::list);
        Http.add("device/markMsgRead", true, Messages::markRead);
        Http.add("device/clearMsg", true, Messages::clear);
    }

    /** Records an unread message of the device at the time (seconds). */
    public static void alarm(String deviceId, String title, String content, long time) {
        List<Message> messages = MESSAGES.computeIfAbsent(deviceId, id -> new CopyOnWriteArrayList<>());
        synchronized (messages) {
            int at = 0;
            while (at < messages.size() && messages.get(at).time > time) {
                at++;
            }
            messages.add(at, new Message(IDS.incrementAndGet(), title, content, time));
        }
        countUnread(deviceId);
        Http.log("message to device " + deviceId + ": " + title + " - " + content);
    }

    /** What a thermometer sent: Report.Disconnected is a message, and so is a reading beyond a threshold it was not beyond. */
    static void onUp(Devices.Device device, String cmd, JsonElement reported) {
        long now = System.currentTimeMillis() / 1000;
        if (!Devices.THERMOMETER.equals(device.type)) {
            return;
        }
        if ("Report.Disconnected".equals(cmd)) {
            alarm(device.id, "Offline", "The thermometer went offline", now);
        }
        if (!"Report.Thermometer".equals(cmd)) {
            return;
        }
        Map<String, String> alarms = alarms(device, reported.getAsJsonObject().get("temperature").getAsDouble(),
                reported.getAsJsonObject().get("humidity").getAsDouble());
        Set<String> before = ALARMS.getOrDefault(device.id, Collections.emptySet());
        for (Map.Entry<String, String> alarm : alarms.entrySet()) {
            if (!before.contains(alarm.getKey())) {
                alarm(device.id, alarm.getKey(), alarm.getValue(), now);
            }
        }
        ALARMS.put(device.id, alarms.keySet());
    }

    /** The title and text of each alarm the reading raises under the device's thresholds. */
    static Map<String, String> alarms(Devices.Device device, double temperature, double humidity) {
        // Without a config the device has the app's default thresholds, which no reading goes beyond.
        Map<String, String> alarms = new LinkedHashMap<>();
        if (device.config != null) {
            check(alarms, device, "tSet", temperature, "Temperature", "°C");
            check(alarms, device, "hSet", humidity, "Humidity", "%");
        }
        return alarms;
    }

    /** Adds the title and text of an alarm when the value is above the set's high or below its low threshold. */
    private static void check(Map<String, String> alarms, Devices.Device device, String set, double value, String name, String unit) {
        JsonArray thresholds = device.config.getAsJsonObject().getAsJsonArray(set);
        double low = thresholds.get(1).getAsDouble();
        double high = thresholds.get(2).getAsDouble();
        if (value > high) {
            alarms.put(name + " too high", name + " " + value + unit + " is above " + high + unit);
        } else if (value < low) {
            alarms.put(name + " too low", name + " " + value + unit + " is below " + low + unit);
        }
    }

    private static void countUnread(String deviceId) {
        int unread = 0;
        for (Message m : MESSAGES.getOrDefault(deviceId, new ArrayList<>())) {
            unread += m.read ? 0 : 1;
        }
        Thermometers.UNREAD.put(deviceId, unread);
    }

    /** deviceID, time (seconds, optional): the 10 newest messages older than the time, newest first. */
    private static Http.Reply list(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(301, "Device not found");
        }
        long before = call.str("time") == null ? Long.MAX_VALUE : Long.parseLong(call.str("time"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Message m : MESSAGES.getOrDefault(device.id, new ArrayList<>())) {
            if (m.time < before && page.size() < PAGE) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("id", m.id);
                bean.put("title", m.title);
                bean.put("content", m.content);
                bean.put("isRead", m.read ? 1 : 0);
                bean.put("time", m.time);
                page.add(bean);
            }
        }
        return Http.ok(page);
    }

    /** deviceID: all its messages are read. */
    private static Http.Reply markRead(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(301, "Device not found");
        }
        for (Message m : MESSAGES.getOrDefault(device.id, new ArrayList<>())) {
            m.read = true;
        }
        countUnread(device.id);
        return Http.ok(null);
    }

    /** deviceID: all its messages go. */
    private static Http.Reply clear(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(301, "Device not found");
        }
        MESSAGES.remove(device.id);
        countUnread(device.id);
        Http.log("messages of device " + device.id + " cleared");
        return Http.ok(null);
    }
}
