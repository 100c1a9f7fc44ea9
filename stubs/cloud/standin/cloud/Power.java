/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file holds the countdown tasks (delay/addCountDownTask,
 * queryCountDownTask, delCountDownTask: one per device), carries out a stored command when it
 * falls due by publishing it to the device's down topic (runAt, for the schedules too), and keeps
 * the power statistics (stat/getElectricStatSum, stat/getElectricStat) from the energy the
 * simulated plugs meter while they are on. The demo account's plug gets a history of daily use.
 */
package standin.cloud;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Power {

    /** A countdown task: the stored command, and when it falls due. */
    static final class Countdown {
        final long due;
        final int powerState;
        final ScheduledFuture<?> run;

        Countdown(long due, int powerState, ScheduledFuture<?> run) {
            this.due = due;
            this.powerState = powerState;
            this.run = run;
        }
    }

    /** deviceID -> its countdown task. */
    private static final Map<String, Countdown> COUNTDOWNS = new ConcurrentHashMap<>();
    /** deviceID -> day (yyyyMMdd) -> kWh used that day. */
    private static final Map<String, Map<String, Double>> DAYS = new ConcurrentHashMap<>();
    private static ScheduledExecutorService clock;

    /** Adds the endpoints and gives the demo account's plug its history; call it after the demo devices are bound. */
    static synchronized void install() {
        if (clock != null) {
            clock.shutdownNow();
        }
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-cloud-tasks");
            t.setDaemon(true);
            return t;
        });
        COUNTDOWNS.clear();
        DAYS.clear();
        Http.add("delay/addCountDownTask", true, Power::addCountDownTask);
        Http.add("delay/queryCountDownTask", true, Power::queryCountDownTask);
        Http.add("delay/delCountDownTask", true, Power::delCountDownTask);
        Http.add("stat/getElectricStatSum", true, Power::getElectricStatSum);
        Http.add("stat/getElectricStat", true, Power::getElectricStat);
        for (String id : Devices.idsOf(Accounts.DEMO_ACCOUNT)) {
            if (Devices.PLUG.equals(Devices.get(id).type)) {
                seedHistory(id);
            }
        }
    }

    /** Publishes the stored command (encrypted with the device key) to the topic at the time (ms). */
    static ScheduledFuture<?> runAt(long dueMillis, String topic, String command) {
        return clock.schedule(() -> {
            try {
                Broker.publish(topic, command);
                Http.log("stored command due: published to " + topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, Math.max(0, dueMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    /** The device's statistics and countdown go. */
    static void forget(String deviceId) {
        Countdown task = COUNTDOWNS.remove(deviceId);
        if (task != null) {
            task.run.cancel(false);
        }
        DAYS.remove(deviceId);
    }

    /** The account's device, or null. */
    static Devices.Device own(Http.Call call) {
        Devices.Device device = Devices.get(call.str("deviceID"));
        return device != null && device.owner.equals(call.account) ? device : null;
    }

    /** deviceID, time (seconds from now), topic (the device's down topic), command, powerState; replaces the device's task. */
    private static Http.Reply addCountDownTask(Http.Call call) {
        Devices.Device device = own(call);
        String topic = call.str("topic");
        String command = call.str("command");
        long seconds = call.params.has("time") ? call.params.get("time").getAsLong() : 0;
        if (device == null || command == null || seconds <= 0
                || !("mtopic/" + device.type + "/" + device.id + "/down").equals(topic)) {
            return Http.fail(400, "Invalid countdown");
        }
        long due = System.currentTimeMillis() + seconds * 1000;
        int powerState = call.params.has("powerState") ? call.params.get("powerState").getAsInt() : 0;
        Countdown task = new Countdown(due, powerState, runAt(due, topic, command));
        Countdown old = COUNTDOWNS.put(device.id, task);
        if (old != null) {
            old.run.cancel(false);
        }
        Http.log("countdown of " + device.id + ": power state " + powerState + " in " + seconds + " s");
        return Http.ok(bean(task));
    }

    /** A list with the device's countdown while it has not fallen due, else an empty list. */
    private static Http.Reply queryCountDownTask(Http.Call call) {
        Devices.Device device = own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        Countdown task = COUNTDOWNS.get(device.id);
        if (task != null && task.due > System.currentTimeMillis()) {
            list.add(bean(task));
        }
        return Http.ok(list);
    }

    private static Http.Reply delCountDownTask(Http.Call call) {
        Devices.Device device = own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        Countdown task = COUNTDOWNS.remove(device.id);
        if (task != null) {
            task.run.cancel(false);
            Http.log("countdown of " + device.id + " cancelled");
        }
        return Http.ok(device.id);
    }

    /** CountdownBean: currentTime and countDownTime (the due time) in seconds, powerState. */
    private static Map<String, Object> bean(Countdown task) {
        Map<String, Object> bean = new TreeMap<>();
        bean.put("currentTime", System.currentTimeMillis() / 1000);
        bean.put("countDownTime", task.due / 1000);
        bean.put("powerState", task.powerState);
        return bean;
    }

    /** Adds what a plug drawing the watts used from one time to another (ms), day by day. */
    static void record(String deviceId, long from, long to, double watts) {
        Map<String, Double> days = DAYS.computeIfAbsent(deviceId, id -> new ConcurrentHashMap<>());
        Calendar next = Calendar.getInstance();
        while (from < to) {
            next.setTimeInMillis(from);
            next.set(Calendar.HOUR_OF_DAY, 0);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            next.add(Calendar.DAY_OF_MONTH, 1);
            long end = Math.min(to, next.getTimeInMillis());
            days.merge(format("yyyyMMdd", from), watts * (end - from) / 3.6e9, Double::sum);
            from = end;
        }
    }

    /** From the first day of the month a year ago to yesterday, between 2 and 12 hours a day at 60 W. */
    private static void seedHistory(String deviceId) {
        Random random = new Random(deviceId.hashCode());
        Calendar day = Calendar.getInstance();
        long today = day.getTimeInMillis();
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 18);
        for (; format("yyyyMMdd", day.getTimeInMillis()).compareTo(format("yyyyMMdd", today)) < 0; day.add(Calendar.DAY_OF_MONTH, 1)) {
            long from = day.getTimeInMillis() - (2 + random.nextInt(11)) * 3600000L;
            record(deviceId, from, day.getTimeInMillis(), 60);
        }
    }

    /** The plug's meter is read first, so today counts up to now. */
    private static Map<String, Double> days(Devices.Device device) {
        SimDevice sim = SimDevice.get(device.id);
        if (sim != null) {
            sim.electric();
        }
        return DAYS.getOrDefault(device.id, Map.of());
    }

    /** deviceID: total and today in kWh. */
    private static Http.Reply getElectricStatSum(Http.Call call) {
        Devices.Device device = own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        Map<String, Double> days = days(device);
        Map<String, Object> data = new TreeMap<>();
        data.put("total", round(days.values().stream().mapToDouble(Double::doubleValue).sum()));
        data.put("today", round(days.getOrDefault(format("yyyyMMdd", System.currentTimeMillis()), 0.0)));
        return Http.ok(data);
    }

    /** deviceID, start, end (seconds), unit DAY|MONTH|YEAR: the use in that time, as DAYS {yyyyMMdd}, MONTHS {yyyyMM} or YEARS {yyyy}. */
    private static Http.Reply getElectricStat(Http.Call call) {
        Devices.Device device = own(call);
        String unit = call.str("unit");
        if (device == null || !call.params.has("start") || !call.params.has("end")
                || !("DAY".equals(unit) || "MONTH".equals(unit) || "YEAR".equals(unit))) {
            return Http.fail(400, "Invalid statistics request");
        }
        String first = format("yyyyMMdd", call.params.get("start").getAsLong() * 1000);
        String last = format("yyyyMMdd", call.params.get("end").getAsLong() * 1000 - 1);
        int length = "DAY".equals(unit) ? 8 : "MONTH".equals(unit) ? 6 : 4;
        Map<String, Double> sums = new TreeMap<>();
        for (Map.Entry<String, Double> day : days(device).entrySet()) {
            if (day.getKey().compareTo(first) >= 0 && day.getKey().compareTo(last) <= 0) {
                sums.merge(day.getKey().substring(0, length), day.getValue(), Double::sum);
            }
        }
        sums.replaceAll((key, value) -> round(value));
        return Http.ok(Map.of(unit + "S", sums));
    }

    private static double round(double kwh) {
        return Math.round(kwh * 10000) / 10000.0;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
