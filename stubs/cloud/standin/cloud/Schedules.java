/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file keeps the devices' schedules (delay/addDelayTask adds one or, with
 * a taskId, replaces it, which is also how the app switches one on or off; delay/queryDelayTask;
 * delay/delDelayTask): a time of day in the app's time zone, weekdays 1 (Sunday) to 7 (Saturday) and
 * the stored encrypted command. While switched on, a schedule publishes its command to the device's
 * down topic each time it falls due on one of its weekdays (Power.runAt).
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Schedules {

    /** A schedule as the app sent it, and its next run (0 while switched off). */
    private static final class Task {
        final String id;
        final String deviceId;
        final int time;
        final int[] week;
        final int switchFlag;
        final int powerState;
        final String topic;
        final String command;
        final TimeZone zone;
        long due;
        ScheduledFuture<?> run;

        Task(String id, String deviceId, int time, int[] week, int switchFlag, int powerState, String topic,
                String command, TimeZone zone) {
            this.id = id;
            this.deviceId = deviceId;
            this.time = time;
            this.week = week;
            this.switchFlag = switchFlag;
            this.powerState = powerState;
            this.topic = topic;
            this.command = command;
            this.zone = zone;
        }
    }

    /** taskId -> schedule, in the order they were added. */
    private static final Map<String, Task> TASKS = new LinkedHashMap<>();
    private static ScheduledExecutorService clock;

    private Schedules() {
    }

    static synchronized void install() {
        if (clock != null) {
            clock.shutdownNow();
        }
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-cloud-schedules");
            t.setDaemon(true);
            return t;
        });
        TASKS.clear();
        Http.add("delay/addDelayTask", true, Schedules::addDelayTask);
        Http.add("delay/queryDelayTask", true, Schedules::queryDelayTask);
        Http.add("delay/delDelayTask", true, Schedules::delDelayTask);
    }

    /** The device's schedules as delay/queryDelayTask lists them: taskId, time, week, switchFlag, powerState, due (next run, ms; 0 while off). */
    public static synchronized List<Map<String, Object>> of(String deviceId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task task : TASKS.values()) {
            if (task.deviceId.equals(deviceId)) {
                Map<String, Object> bean = new TreeMap<>();
                bean.put("taskId", task.id);
                bean.put("time", task.time);
                bean.put("week", task.week);
                bean.put("switchFlag", task.switchFlag);
                bean.put("powerState", task.powerState);
                bean.put("due", task.due);
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * deviceID, taskId ("" for a new one), time (seconds after midnight), week, switchFlag (1 on, 2 off),
     * powerState, topic (the device's down topic), command, timeZone (GMT+hh:mm); answers the device's schedules.
     */
    private static synchronized Http.Reply addDelayTask(Http.Call call) {
        Devices.Device device = Power.own(call);
        String taskId = call.str("taskId");
        String topic = call.str("topic");
        String command = call.str("command");
        String zone = call.str("timeZone");
        int time = call.params.has("time") ? call.params.get("time").getAsInt() : -1;
        int switchFlag = call.params.has("switchFlag") ? call.params.get("switchFlag").getAsInt() : 0;
        int[] week = call.params.has("week") ? Http.GSON.fromJson(call.params.get("week"), int[].class) : new int[0];
        Task old = taskId == null || taskId.isEmpty() ? null : TASKS.get(taskId);
        if (device == null || command == null || zone == null || time < 0 || time >= 24 * 3600
                || (switchFlag != 1 && switchFlag != 2) || week.length == 0
                || Arrays.stream(week).anyMatch(day -> day < 1 || day > 7)
                || !("mtopic/" + device.type + "/" + device.id + "/down").equals(topic)
                || (old == null ? taskId != null && !taskId.isEmpty() : !old.deviceId.equals(device.id))) {
            return Http.fail(400, "Invalid schedule");
        }
        int powerState = call.params.has("powerState") ? call.params.get("powerState").getAsInt() : 0;
        Task task = new Task(old == null ? Http.randomString(16) : old.id, device.id, time, week, switchFlag,
                powerState, topic, command, TimeZone.getTimeZone(zone));
        if (old != null && old.run != null) {
            old.run.cancel(false);
        }
        TASKS.put(task.id, task);
        arm(task);
        Http.log("schedule " + task.id + " of " + device.id + ": power state " + powerState + " at "
                + String.format("%02d:%02d", time / 3600, time / 60 % 60) + " " + zone + " on days " + Arrays.toString(week)
                + (switchFlag == 1 ? ", next run " + new Date(task.due) : ", switched off"));
        return Http.ok(of(device.id));
    }

    /** While the schedule is on, publishes its command at its next run, then sets the one after. */
    private static void arm(Task task) {
        if (task.switchFlag != 1) {
            return;
        }
        long due = nextRun(task, System.currentTimeMillis());
        task.due = due;
        task.run = clock.schedule(() -> {
            synchronized (Schedules.class) {
                if (TASKS.get(task.id) == task) {
                    Power.runAt(due, task.topic, task.command);
                    arm(task);
                }
            }
        }, due - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /** The first time after now that is the schedule's time of day, in its zone, on one of its weekdays. */
    private static long nextRun(Task task, long now) {
        Calendar day = Calendar.getInstance(task.zone);
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, task.time / 3600);
        day.set(Calendar.MINUTE, task.time / 60 % 60);
        day.set(Calendar.SECOND, task.time % 60);
        day.set(Calendar.MILLISECOND, 0);
        while (day.getTimeInMillis() <= now || Arrays.stream(task.week).noneMatch(d -> d == day.get(Calendar.DAY_OF_WEEK))) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.getTimeInMillis();
    }

    private static synchronized Http.Reply queryDelayTask(Http.Call call) {
        Devices.Device device = Power.own(call);
        return device == null ? Http.fail(400, "No such device") : Http.ok(of(device.id));
    }

    private static synchronized Http.Reply delDelayTask(Http.Call call) {
        Devices.Device device = Power.own(call);
        Task task = TASKS.get(String.valueOf(call.str("taskId")));
        if (device == null || task == null || !task.deviceId.equals(device.id)) {
            return Http.fail(400, "No such schedule");
        }
        TASKS.remove(task.id);
        if (task.run != null) {
            task.run.cancel(false);
        }
        Http.log("schedule " + task.id + " of " + device.id + " deleted");
        return Http.ok(task.id);
    }
}
