/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file holds the device store in memory: the four device types and their
 * operations (device/typeList, read by DeviceTypeListBean/DeviceBean.buildOperations), the devices
 * bound to each account in the account's order (device/queryDevice, device/sortDevice), what the
 * devices last reported on MQTT (online state, state message, thermometer reading), and the type
 * icons the screens load.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Holds every bound device in one static map and each account's display order in a synchronized
 * list, and reset() empties both. bind() draws a new 12-digit id and a 16-character key. The
 * cloud's MQTT subscriber passes each up message to onUp(), which decrypts it with that key and
 * updates the online flag, the stored state and the thermometer reading; queryDevice() later
 * returns these. The type list and the icons are built in code on each request rather than read
 * from files.
 */
final class Devices {
    static final String PLUG = "plug_yt1";
    static final String LIGHT = "light_yt1";
    static final String FRAGRANCE_LAMP = "fragrance_lamp_yt1";
    static final String THERMOMETER = "thermometer_yt1";
    static final List<String> TYPES = Arrays.asList(PLUG, LIGHT, FRAGRANCE_LAMP, THERMOMETER);
    static final double TYPE_LIST_VERSION = 1.0;

    static final class Device {
        final String id;
        final String type;
        final String key;
        final String owner;
        final String bindTime = String.valueOf(System.currentTimeMillis());
        volatile String alias;
        volatile boolean online;
        /** The last state message (JSON of MqttDataBean) the device sent. */
        volatile String upMsg;
        /** The thermometer's last reading: temperature, humidity, time. */
        final Map<String, Object> extra = new ConcurrentHashMap<>();
        volatile JsonElement config;

        Device(String id, String type, String key, String owner) {
            this.id = id;
            this.type = type;
            this.key = key;
            this.owner = owner;
        }
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    /** account -> its device ids in the order queryDevice lists them. */
    private static final Map<String, List<String>> ORDER = new ConcurrentHashMap<>();

    static void install() {
        Http.add("device/typeList", false, Devices::typeList);
        Http.add("device/queryDevice", true, Devices::queryDevice);
        Http.add("device/sortDevice", true, Devices::sortDevice);
    }

    static void reset() {
        DEVICES.clear();
        ORDER.clear();
    }

    static Device bind(String account, String type) {
        if (!TYPES.contains(type)) {
            throw new IllegalArgumentException("unknown device type " + type);
        }
        String id;
        do {
            id = Http.randomDigits(12);
        } while (DEVICES.containsKey(id));
        Device device = new Device(id, type, Http.randomString(16), account);
        DEVICES.put(id, device);
        ORDER.computeIfAbsent(account, a -> Collections.synchronizedList(new ArrayList<>())).add(id);
        return device;
    }

    /** The device leaves its account's list and the store. */
    static void remove(Device device) {
        DEVICES.remove(device.id);
        ORDER.getOrDefault(device.owner, new ArrayList<>()).remove(device.id);
    }

    static Device get(String deviceId) {
        return deviceId == null ? null : DEVICES.get(deviceId);
    }

    static List<String> idsOf(String account) {
        List<String> ids = ORDER.get(account);
        if (ids == null) {
            return new ArrayList<>();
        }
        synchronized (ids) {
            return new ArrayList<>(ids);
        }
    }

    /** A message a device published on mtopic/<type>/<deviceID>/up, as the cloud's MQTT client receives it. */
    static void onUp(String deviceId, String payload) {
        Device device = get(deviceId);
        if (device == null) {
            return;
        }
        String json = Http.decrypt(payload, device.key);
        if (json == null) {
            return;
        }
        JsonObject message = Http.GSON.fromJson(json, JsonObject.class);
        String cmd = message.has("cmd") ? message.get("cmd").getAsString() : "";
        // Any message that decrypts, even one with no cmd, marks the device online; only
        // Report.Disconnected marks it offline.
        device.online = !"Report.Disconnected".equals(cmd);
        Messages.onUp(device, cmd, message.get("reported"));
        JsonElement reported = message.get("reported");
        if (reported == null || !reported.isJsonObject()) {
            return;
        }
        if ("Report.Thermometer".equals(cmd)) {
            Thermometers.record(device, reported.getAsJsonObject());
            for (String name : new String[]{"temperature", "humidity", "time"}) {
                if (reported.getAsJsonObject().has(name)) {
                    device.extra.put(name, reported.getAsJsonObject().get(name));
                }
            }
        }
        if (Arrays.asList("Report.Connected", "Report.State", "Rsp.State", "Rsp.Control", "Report.Thermometer").contains(cmd)) {
            device.upMsg = json;
        }
    }

    /** The app sends the version of the list it holds; an older one gets the whole list, as a JSON string. */
    private static Http.Reply typeList(Http.Call call) {
        String version = call.str("version");
        if (version != null && Double.parseDouble(version) >= TYPE_LIST_VERSION) {
            return Http.ok(null);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("version", TYPE_LIST_VERSION);
        list.put("devices", Arrays.asList(
                template(PLUG, "Smart Plug", "智能插座", "Wi-Fi plug with countdown, schedules and power statistics",
                        "带倒计时、定时和电量统计的 Wi-Fi 插座", "YT1-P", Arrays.asList(
                                power(1), op(2, "schedule", "Schedule", "定时"), op(3, "timer", "Countdown", "倒计时"),
                                op(4, "statistics", "Statistics", "电量统计"))),
                template(LIGHT, "Smart Light", "智能灯", "Wi-Fi light with brightness, colour temperature and colour",
                        "可调亮度、色温和颜色的 Wi-Fi 灯", "YT1-L", Arrays.asList(
                                power(1), range(2, "brightness", "Brightness", "亮度", 1, 100),
                                range(3, "colorTemperature", "Colour temperature", "色温", 0, 100), color(4),
                                op(5, "schedule", "Schedule", "定时"), op(6, "timer", "Countdown", "倒计时"))),
                template(FRAGRANCE_LAMP, "Fragrance Lamp", "香薰灯", "Fragrance lamp with light, colour and power level",
                        "可调灯光、颜色和功率档位的香薰灯", "YT1-F", Arrays.asList(
                                power(1), range(2, "brightness", "Brightness", "亮度", 1, 100), color(3),
                                range(4, "powerLevel", "Power level", "功率档位", 10, 100),
                                op(5, "schedule", "Schedule", "定时"), op(6, "timer", "Countdown", "倒计时"))),
                template(THERMOMETER, "Thermometer", "温湿度计", "Temperature and humidity sensor with alarms",
                        "带报警的温湿度传感器", "YT1-T", new ArrayList<>())));
        return Http.ok(Http.GSON.toJson(list));
    }

    private static Map<String, Object> template(String type, String en, String zh, String enMsg, String zhMsg, String model,
                                                List<Map<String, Object>> operations) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("device", type);
        t.put("name", en);
        t.put("msg", enMsg);
        t.put("model", model);
        t.put("version", "1.0");
        t.put("icon", "icon/" + type + ".png");
        t.put("addIcon", "icon/" + type + ".png");
        t.put("powerOpId", operations.isEmpty() ? 0 : 1);
        t.put("i18n", i18n(en, enMsg, zh, zhMsg));
        t.put("operations", operations);
        return t;
    }

    private static Map<String, Object> i18n(String en, String enMsg, String zh, String zhMsg) {
        Map<String, Object> i18n = new LinkedHashMap<>();
        i18n.put("en", Map.of("name", en, "msg", enMsg));
        i18n.put("zh", Map.of("name", zh, "msg", zhMsg));
        return i18n;
    }

    private static Map<String, Object> op(int id, String type, String en, String zh) {
        Map<String, Object> op = new LinkedHashMap<>();
        op.put("id", id);
        op.put("type", type);
        op.put("name", en);
        op.put("i18n", i18n(en, en, zh, zh));
        return op;
    }

    /** PowerOperation: key "power", option 1 = "ON", 2 = "OFF". */
    private static Map<String, Object> power(int id) {
        Map<String, Object> op = op(id, "power", "Power", "开关");
        op.put("key", "power");
        op.put("options", Arrays.asList(Map.of("id", 1, "text", "On", "cmd", "ON"), Map.of("id", 2, "text", "Off", "cmd", "OFF")));
        return op;
    }

    /** BrightnessOption, ColorTemperatureOperation, PowerLevelOperation: key = type, options {min, max}. */
    private static Map<String, Object> range(int id, String type, String en, String zh, int min, int max) {
        Map<String, Object> op = op(id, type, en, zh);
        op.put("key", type);
        op.put("options", Map.of("min", min, "max", max));
        return op;
    }

    /** ColorOperation: key "color", value {h, s, b}. */
    private static Map<String, Object> color(int id) {
        Map<String, Object> op = op(id, "color", "Colour", "颜色");
        op.put("key", "color");
        op.put("colorType", "hsb");
        return op;
    }

    private static Http.Reply queryDevice(Http.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : idsOf(call.account)) {
            Device d = DEVICES.get(id);
            if (d == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceID", d.id);
            m.put("device", d.type);
            m.put("deviceKey", d.key);
            m.put("alias", d.alias);
            m.put("isOnline", d.online ? 1 : 0);
            m.put("upMsg", d.upMsg);
            m.put("bindTime", d.bindTime);
            m.put("timeZone", gmtOffset());
            m.put("config", d.config);
            m.put("extra", new LinkedHashMap<>(d.extra));
            Map<String, String> info = new LinkedHashMap<>();
            info.put("vn", DeviceManage.firmware(d.id));
            info.put("mac", d.id);
            info.put("ssid", "HomeWiFi");
            m.put("reportDeviceInfo", info);
            list.add(m);
        }
        return Http.ok(list);
    }

    /** deviceIdList: the account's devices in the new order; devices it leaves out keep their place at the end. */
    private static Http.Reply sortDevice(Http.Call call) {
        List<String> ids = ORDER.get(call.account);
        if (ids == null || !call.params.has("deviceIdList") || !call.params.get("deviceIdList").isJsonArray()) {
            return Http.fail(400, "No device list");
        }
        synchronized (ids) {
            List<String> sorted = new ArrayList<>();
            for (JsonElement e : call.params.getAsJsonArray("deviceIdList")) {
                String id = e.getAsString();
                if (ids.contains(id) && !sorted.contains(id)) {
                    sorted.add(id);
                }
            }
            for (String id : ids) {
                if (!sorted.contains(id)) {
                    sorted.add(id);
                }
            }
            ids.clear();
            ids.addAll(sorted);
        }
        return Http.ok(null);
    }

    private static String gmtOffset() {
        // Uses the raw offset, so daylight saving is not counted; for example, -210 minutes gives
        // GMT-03:30.
        int minutes = TimeZone.getDefault().getRawOffset() / 60000;
        return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** icon/<type>.png: a plain round picture per type (plug: prongs, lights: a bulb, thermometer: a bar). */
    static byte[] icon(String path) throws IOException {
        String type = path.startsWith("icon/") && path.endsWith(".png") ? path.substring(5, path.length() - 4) : "";
        int index = TYPES.indexOf(type);
        if (index < 0) {
            return null;
        }
        Color[] colors = {new Color(0x3F9BE8), new Color(0xF2B134), new Color(0xB36AE2), new Color(0x35B58F)};
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colors[index]);
        g.fillOval(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        if (PLUG.equals(type)) {
            g.fillRect(34, 26, 8, 24);
            g.fillRect(54, 26, 8, 24);
            g.fillRoundRect(26, 46, 44, 20, 10, 10);
        } else if (THERMOMETER.equals(type)) {
            g.fillRoundRect(40, 18, 16, 48, 16, 16);
            g.fillOval(34, 56, 28, 28);
        } else {
            g.fillOval(28, 20, 40, 40);
            g.fillRect(38, 58, 20, 16);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
