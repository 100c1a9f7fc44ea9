/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file keeps what the thermometers report (Report.Thermometer: the newest
 * reading whole, and a history of temperature, humidity and battery by time) and answers the
 * thermometer screens from it: the newest reading, the 24 h / week / month / one day statistics, the
 * battery history, the unread message count and the records sent by e-mail (printed, not mailed).
 * A thermometer of the demo account starts with a month of history before its first reading.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Thermometers {
    private static final int DAY = 24 * 3600;
    /** Days of history a demo thermometer starts with: the month chart's 31 days. */
    private static final int DEMO_HISTORY_DAYS = 31;
    /** Seconds between two readings of the demo history. */
    private static final int DEMO_HISTORY_STEP = 30 * 60;

    /** One reading: time in seconds, temperature in °C, humidity in %, battery in %. */
    private static final class Reading {
        final long time;
        final double temperature;
        final double humidity;
        final int battery;

        Reading(long time, double temperature, double humidity, int battery) {
            this.time = time;
            this.temperature = temperature;
            this.humidity = humidity;
            this.battery = battery;
        }
    }

    /** device id -> its readings by time. */
    private static final Map<String, TreeMap<Long, Reading>> HISTORY = new ConcurrentHashMap<>();
    /** device id -> the reported map of its newest Report.Thermometer. */
    private static final Map<String, JsonObject> NEWEST = new ConcurrentHashMap<>();
    /** device id -> unread messages; the message store feeds it. */
    static final Map<String, Integer> UNREAD = new ConcurrentHashMap<>();
    /** e-mail address -> the last mail of records sent to it. */
    private static final Map<String, String> MAILS = new ConcurrentHashMap<>();

    private Thermometers() {
    }

    static void install() {
        HISTORY.clear();
        NEWEST.clear();
        UNREAD.clear();
        MAILS.clear();
        Http.add("stat/getNewestTemperatureHumidity", true, Thermometers::newest);
        Http.add("stat/getTemperatureHumidityStat", true, Thermometers::stat);
        Http.add("stat/getBatteryStat", true, Thermometers::batteryStat);
        Http.add("device/getUnreadMsgCount", true, Thermometers::unreadCount);
        Http.add("stat/sendStatRecordToEmail", true, Thermometers::sendToEmail);
    }

    /** Sets the device's count of unread messages (as the message store would). */
    public static void setUnreadCount(String deviceId, int count) {
        UNREAD.put(deviceId, count);
    }

    /** The last mail of records the cloud would have sent to the address, or null. */
    public static String lastMail(String email) {
        return MAILS.get(email);
    }

    /** A Report.Thermometer the device sent: kept as the newest reading and added to the history. */
    static void record(Devices.Device device, JsonObject reported) {
        long now = System.currentTimeMillis() / 1000;
        Reading reading = new Reading((long) number(reported, "time", now), number(reported, "temperature", 0),
                number(reported, "humidity", 0), (int) number(reported, "batteryCapacity", 0));
        TreeMap<Long, Reading> history = HISTORY.computeIfAbsent(device.id, id -> new TreeMap<>());
        synchronized (history) {
            if (history.isEmpty() && !NEWEST.containsKey(device.id) && Accounts.DEMO_ACCOUNT.equals(device.owner)) {
                seed(history, reading);
            }
            history.put(reading.time, reading);
        }
        NEWEST.put(device.id, reported);
    }

    /** The device's recorded readings go (device/clearData); a demo device gets no new month of them. */
    static void clear(String deviceId) {
        HISTORY.remove(deviceId);
    }

    private static double number(JsonObject object, String name, double otherwise) {
        JsonElement e = object.get(name);
        return e == null || !e.isJsonPrimitive() ? otherwise : e.getAsDouble();
    }

    /**
     * Readings every half hour over the days before the first one: a daily swing around it (warmer
     * and drier in the afternoon), a slow drift from day to day, and the battery running down to it.
     */
    private static void seed(TreeMap<Long, Reading> history, Reading first) {
        long start = dayStart(first.time) - (long) DEMO_HISTORY_DAYS * DAY;
        long steps = (first.time - start) / DEMO_HISTORY_STEP;
        for (long i = 0; i < steps; i++) {
            long time = start + i * DEMO_HISTORY_STEP;
            double hour = ((time - dayStart(time)) / 3600.0 - 15) / 24 * 2 * Math.PI;
            double day = (time - start) / (double) DAY;
            double temperature = first.temperature + 3 * Math.cos(hour) + 1.5 * Math.sin(day / 3) - 1.5;
            double humidity = Math.max(5, Math.min(95, first.humidity - 8 * Math.cos(hour) + 4 * Math.sin(day / 5)));
            int battery = (int) Math.round(first.battery + (100 - first.battery) * (1 - i / (double) steps));
            history.put(time, new Reading(time, Math.round(temperature * 10) / 10.0, Math.round(humidity), battery));
        }
    }

    /** Local midnight of the day the time falls in (the devices share the cloud's time zone). */
    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The readings in [from, to), oldest first. */
    private static List<Reading> readings(String deviceId, long from, long to) {
        TreeMap<Long, Reading> history = HISTORY.get(deviceId);
        if (history == null || from >= to) {
            return new ArrayList<>();
        }
        synchronized (history) {
            return new ArrayList<>(history.subMap(from, to).values());
        }
    }

    /** The caller's own device, or null. */
    private static Devices.Device ownDevice(Http.Call call) {
        Devices.Device device = Devices.get(call.str("deviceID"));
        return device == null || !device.owner.equals(call.account) ? null : device;
    }

    private static Http.Reply noDevice() {
        return Http.fail(301, "Device not found");
    }

    /** deviceID: the newest reading as reported, and whether the device is online now. */
    private static Http.Reply newest(Http.Call call) {
        Devices.Device device = ownDevice(call);
        if (device == null) {
            return noDevice();
        }
        JsonObject newest = NEWEST.get(device.id);
        JsonObject data = newest == null ? new JsonObject() : newest.deepCopy();
        data.addProperty("isOnline", device.online ? 1 : 0);
        return Http.ok(data);
    }

    /**
     * deviceID, range: RECENT_24H [time, temperature, humidity] of each reading; RECENT_WEEK the
     * hourly averages and RECENT_MONTH [day, min and max temperature, min and max humidity] of each
     * day, from the start of the seventh / 31st day before tomorrow; a day yyyy-MM-dd (as CUSTOM)
     * that day's readings. Values are strings.
     */
    private static Http.Reply stat(Http.Call call) {
        Devices.Device device = ownDevice(call);
        if (device == null) {
            return noDevice();
        }
        String range = call.str("range");
        long now = System.currentTimeMillis() / 1000;
        long tomorrow = dayStart(now) + DAY;
        List<List<String>> rows;
        if ("RECENT_24H".equals(range)) {
            rows = rows(readings(device.id, now - DAY, now + 1));
        } else if ("RECENT_WEEK".equals(range)) {
            rows = new ArrayList<>();
            for (List<Reading> hour : buckets(readings(device.id, tomorrow - 7 * DAY, now + 1), 3600)) {
                double temperature = 0;
                double humidity = 0;
                for (Reading r : hour) {
                    temperature += r.temperature / hour.size();
                    humidity += r.humidity / hour.size();
                }
                rows.add(Arrays.asList(String.valueOf(hour.get(0).time / 3600 * 3600), round(temperature), round(humidity)));
            }
        } else if ("RECENT_MONTH".equals(range)) {
            rows = new ArrayList<>();
            for (List<Reading> day : buckets(readings(device.id, tomorrow - 31 * DAY, now + 1), 0)) {
                double minT = Double.MAX_VALUE, maxT = -Double.MAX_VALUE, minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
                for (Reading r : day) {
                    minT = Math.min(minT, r.temperature);
                    maxT = Math.max(maxT, r.temperature);
                    minH = Math.min(minH, r.humidity);
                    maxH = Math.max(maxH, r.humidity);
                }
                rows.add(Arrays.asList(String.valueOf(dayStart(day.get(0).time)), round(minT), round(maxT), round(minH), round(maxH)));
            }
        } else {
            Long day = parseDay(range);
            if (day == null) {
                return Http.fail(400, "Unknown range " + range);
            }
            rows = rows(readings(device.id, day, day + DAY));
            range = "CUSTOM";
        }
        return Http.ok(Collections.singletonMap(range, rows));
    }

    /** Consecutive readings grouped by hour (seconds 3600) or by local day (0). */
    private static List<List<Reading>> buckets(List<Reading> readings, int seconds) {
        Map<Long, List<Reading>> buckets = new LinkedHashMap<>();
        for (Reading r : readings) {
            long key = seconds == 0 ? dayStart(r.time) : r.time / seconds;
            buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        return new ArrayList<>(buckets.values());
    }

    private static List<List<String>> rows(List<Reading> readings) {
        List<List<String>> rows = new ArrayList<>();
        for (Reading r : readings) {
            rows.add(Arrays.asList(String.valueOf(r.time), round(r.temperature), round(r.humidity)));
        }
        return rows;
    }

    private static String round(double value) {
        return String.valueOf(Math.round(value * 10) / 10.0);
    }

    /** Local midnight of a yyyy-MM-dd day in seconds, or null. */
    private static Long parseDay(String day) {
        if (day == null || !day.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(day).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
    }

    /** deviceID, range (CUSTOM): [time, battery] of each reading of the last seven days. */
    private static Http.Reply batteryStat(Http.Call call) {
        Devices.Device device = ownDevice(call);
        if (device == null) {
            return noDevice();
        }
        long now = System.currentTimeMillis() / 1000;
        List<List<String>> rows = new ArrayList<>();
        for (Reading r : readings(device.id, now - 7 * DAY, now + 1)) {
            rows.add(Arrays.asList(String.valueOf(r.time), String.valueOf(r.battery)));
        }
        return Http.ok(Collections.singletonMap("CUSTOM", rows));
    }

    /** deviceID: {count} of the device's unread messages. */
    private static Http.Reply unreadCount(Http.Call call) {
        Devices.Device device = ownDevice(call);
        if (device == null) {
            return noDevice();
        }
        return Http.ok(Collections.singletonMap("count", UNREAD.getOrDefault(device.id, 0)));
    }

    /**
     * deviceID, email, start, end (seconds): prints the mail with the readings of the days from the
     * start's to the end's.
     */
    private static Http.Reply sendToEmail(Http.Call call) {
        Devices.Device device = ownDevice(call);
        if (device == null) {
            return noDevice();
        }
        String email = call.str("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Http.fail(400, "Invalid e-mail address");
        }
        long start = dayStart(call.params.get("start").getAsLong());
        long end = dayStart(call.params.get("end").getAsLong()) + DAY;
        if (start >= end) {
            return Http.fail(400, "The start date is after the end date");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder mail = new StringBuilder();
        mail.append("To: ").append(email).append('\n')
                .append("Subject: Records of ").append(device.alias != null ? device.alias : device.id)
                .append(" from ").append(day.format(start * 1000)).append(" to ").append(day.format((end - DAY) * 1000)).append('\n')
                .append("time,temperature (°C),humidity (%)\n");
        for (Reading r : readings(device.id, start, end)) {
            mail.append(time.format(r.time * 1000)).append(',').append(round(r.temperature)).append(',')
                    .append(round(r.humidity)).append('\n');
        }
        MAILS.put(email, mail.toString());
        Http.log("mail of records:\n" + mail);
        return Http.ok(null);
    }
}
