/*
 * Robolectric tests drive the schedule screens of the account's first device, from the home
 * screen's device list through the plug screen into the schedule list and its configuration
 * screen, and compare the list with what Schedules stores for the plug. openPlug and openList
 * reach the list, add and delete change it, and back and reloaded wait until the list has loaded
 * again, with a new adapter and an expected row count. The first test runs on the real clock until
 * a schedule falls due; pause moves the looper and real time forward together.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.activity.ConfigurationDelayTaskActivity;
import com.smart.ezlife.activity.DelayTaskActivity;
import com.smart.framework.component.NumberPickerView;
import com.smart.framework.component.SCheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.cloud.Schedules;
import standin.cloud.StandInCloud;

/** The demo plug's schedules, from its schedule button, against the stand-in cloud. */
public class ScheduleTest extends CloudTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1: SUNDAY is 1, so index 0 is Sunday and index 6 is
     * Saturday.
     */
    private static final int[] DAYS = {R.id.cfg_timer_sun_btn, R.id.cfg_timer_mon_btn, R.id.cfg_timer_tue_btn,
            R.id.cfg_timer_wed_btn, R.id.cfg_timer_thu_btn, R.id.cfg_timer_fri_btn, R.id.cfg_timer_sat_btn};

    private static String plugId() {
        // The plug is the account's first device, the same one whose row openPlug taps.
        return StandInCloud.deviceIds("demo@example.com").get(0);
    }

    private static List<Map<String, Object>> stored() {
        // Each stored schedule is a map keyed by field names such as taskId, time, due, powerState
        // and switchFlag.
        return Schedules.of(plugId());
    }

    /** The plug's screen from the home screen, once it knows the plug's state. */
    private static Activity openPlug() {
        RecyclerView devices = home().findViewById(R.id.single_main_list_hlv);
        devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_device_item_ll).performClick();
        // The device list's context is the home screen, which started the plug screen.
        Activity plug = next((Activity) devices.getContext());
        until(() -> text(plug, R.id.device_operation_plug_information_display_one).startsWith("Smart Plug is "));
        return plug;
    }

    /** The schedule list that the plug's schedule button opens, once it is loaded. */
    private static ActivityController<DelayTaskActivity> openList(Activity plug) {
        click(plug, R.id.device_operation_plug_delay);
        // The list is built from the intent the plug screen started, so it gets that intent's
        // extras.
        ActivityController<DelayTaskActivity> list = Robolectric.buildActivity(DelayTaskActivity.class,
                shadowOf(plug).getNextStartedActivity()).setup();
        // The adapter is set only once the list has loaded.
        until(() -> rows(list) != null);
        return list;
    }

    private static RecyclerView.Adapter<?> rows(ActivityController<DelayTaskActivity> list) {
        return ((RecyclerView) list.get().findViewById(R.id.recycler_view)).getAdapter();
    }

    private static View row(ActivityController<DelayTaskActivity> list, int position) {
        RecyclerView view = list.get().findViewById(R.id.recycler_view);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Back from a screen the list opened: the list comes to the front and loads again. */
    private static void back(ActivityController<DelayTaskActivity> list, int count) {
        // Mimics coming back to the list; rows(list) is read after resume, before the asynchronous
        // reload swaps the adapter, so reloaded waits for a different one.
        list.pause().stop().restart().resume();
        reloaded(list, rows(list), count);
    }

    /** Waits for the list loaded anew (a new adapter) with the given number of rows. */
    private static void reloaded(ActivityController<DelayTaskActivity> list, Object old, int count) {
        // A new adapter object marks a finished reload; the row count tells it apart from a stale
        // one.
        until(() -> rows(list) != old && rows(list).getItemCount() == count);
        // A short idle lets the rows lay out, so their view holders exist for row().
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Sets the pickers to the time of the calendar (12 hours and AM/PM) and ticks its weekday. */
    private static void pick(Activity config, Calendar at) {
        ((NumberPickerView) config.findViewById(R.id.cfg_timer_picker_hour)).setPickedIndexRelativeToRaw(at.get(Calendar.HOUR));
        ((NumberPickerView) config.findViewById(R.id.cfg_timer_picker_minute)).setPickedIndexRelativeToRaw(at.get(Calendar.MINUTE));
        ((NumberPickerView) config.findViewById(R.id.cfg_timer_picker_day)).setPickedIndexRelativeToRaw(at.get(Calendar.AM_PM));
        // Calendar.HOUR runs 0–11 and AM_PM is 0 or 1, so 12:05 PM is picked as hour 0, minute 5,
        // AM_PM 1. The weekday is clicked only when unticked, because a click toggles it.
        if (!((SCheckBox) config.findViewById(DAYS[at.get(Calendar.DAY_OF_WEEK) - 1])).isChecked()) {
            click(config, DAYS[at.get(Calendar.DAY_OF_WEEK) - 1]);
        }
    }

    /** Add, pick the time and weekday, save: the list shows one schedule more. */
    private static void add(ActivityController<DelayTaskActivity> list, Calendar at) {
        // The count is read before the add, and the list must show one row more afterwards.
        int count = rows(list).getItemCount();
        click(list.get(), R.id.timer_add_btn);
        Activity config = next(list.get());
        assertEquals(ConfigurationDelayTaskActivity.class, config.getClass());
        pick(config, at);
        click(config, R.id.cfg_timer_save);
        until(config::isFinishing);
        back(list, count + 1);
    }

    /** Slides the row open and taps its Delete. */
    private static void delete(ActivityController<DelayTaskActivity> list, int position) {
        View slide = row(list, position);
        long now = SystemClock.uptimeMillis();
        float y = slide.getHeight() / 2f;
        // A press at x=300, half way down the row, moved left in steps of 20 to x=0 and released:
        // a left swipe that slides the row open.
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 0; x -= 20) {
            slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A positive scroll shows the row has slid open to reveal Delete.
        assertTrue(slide.getScrollX() > 0);
        // The adapter is kept before the tap, so reloaded can tell the reloaded list from this
        // one.
        Object old = rows(list);
        slide.findViewById(R.id.delete_tv).performClick();
        reloaded(list, old, rows(list).getItemCount() - 1);
    }

    /** Half a second of real time, the app's clock keeping pace. */
    private static void pause() {
        // The looper's clock and real time both move 500 ms, so work posted on the app's clock and
        // due times on the wall clock advance together.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of going on early.
            throw new AssertionError(e);
        }
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void aScheduleForTheNextMinuteSwitchesThePlugWhenItFallsDue() {
        Activity plug = openPlug();
        assertEquals("Smart Plug is off", text(plug, R.id.device_operation_plug_information_display_one));
        ActivityController<DelayTaskActivity> list = openList(plug);
        // The plug starts with no schedules.
        assertEquals(0, rows(list).getItemCount());

        // Save without a weekday keeps the screen open with the code's message.
        click(list.get(), R.id.timer_add_btn);
        Activity config = next(list.get());
        click(config, R.id.cfg_timer_save);
        assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());
        // The configuration screen is closed by hand after the rejected save, and the list reloads
        // with no rows.
        config.finish();
        back(list, 0);

        // The next minute, with time to save before it comes.
        while (Calendar.getInstance().get(Calendar.SECOND) > 45) {
            pause();
        }
        // Now plus a minute, with seconds and millis cleared, is the start of the next minute:
        // 10:31:20 gives 10:32:20 and then 10:32:00.
        Calendar at = calendar(System.currentTimeMillis() + 60000);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        add(list, at);
        View row = row(list, 0);
        // AM_PM 0 is AM; only the minute and the half of the day are compared, since the hour is
        // shown on a 12-hour clock.
        assertTrue(text(row, R.id.timer_text).endsWith(String.format(":%02d %s", at.get(Calendar.MINUTE), at.get(Calendar.AM_PM) == 0 ? "AM" : "PM")));
        assertEquals("Turn on", text(row, R.id.switch_text));
        // The stored due time is the exact millisecond chosen above.
        assertEquals(at.getTimeInMillis(), stored().get(0).get("due"));

        // Polls for up to 15 seconds past the due time and stops as soon as the plug reports ON.
        long end = at.getTimeInMillis() + 15000;
        while (!"ON".equals(StandInCloud.deviceState(plugId()).get("power")) && System.currentTimeMillis() < end) {
            pause();
        }
        until(() -> "Smart Plug is on".equals(text(plug, R.id.device_operation_plug_information_display_one)));
        // It stays, for the same minute next week.
        assertEquals(at.getTimeInMillis() + 7 * 86400000L, stored().get(0).get("due"));

        // Deleting the schedule and switching the plug off leaves the plug as the test found it.
        delete(list, 0);
        assertEquals(0, stored().size());
        click(plug, R.id.device_operation_plug_power);
        until(() -> "OFF".equals(StandInCloud.deviceState(plugId()).get("power")));
    }

    @Test
    public void aScheduleIsEditedSwitchedOffAndOnFromItsRowAndDeleted() {
        ActivityController<DelayTaskActivity> list = openList(openPlug());
        // An hour ahead, so the schedule cannot fall due during the test.
        Calendar at = calendar(System.currentTimeMillis() + 3600000);
        add(list, at);
        // The id is kept to prove the edit updates this schedule rather than adding a new one.
        Object taskId = stored().get(0).get("taskId");

        // The row opens the schedule with its time; 12:05 PM and Off are saved under its id.
        row(list, 0).findViewById(R.id.timer_root).performClick();
        Activity config = next(list.get());
        NumberPickerView minute = config.findViewById(R.id.cfg_timer_picker_minute);
        assertEquals(at.get(Calendar.MINUTE), minute.getValue());
        // 12 in HOUR_OF_DAY is noon, so pick() sets hour index 0 and PM.
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 5);
        pick(config, at);
        click(config, R.id.cfg_timer_switch_kvv);
        ShadowDialog.getLatestDialog().findViewById(R.id.time_task_option_dialog_off_rl).performClick();
        click(config, R.id.cfg_timer_save);
        until(config::isFinishing);
        back(list, 1);
        assertEquals("12:05 PM", text(row(list, 0), R.id.timer_text));
        assertEquals("Turn off", text(row(list, 0), R.id.switch_text));
        assertEquals(taskId, stored().get(0).get("taskId"));
        // The time is stored as seconds since midnight: 12×3600 + 5×60 = 43500 for 12:05.
        assertEquals(12 * 3600 + 5 * 60, stored().get(0).get("time"));
        assertEquals(2, stored().get(0).get("powerState"));

        // Off from its row: kept with its time, no run; on again: the next 12:05 on its weekday.
        SCheckBox box = row(list, 0).findViewById(R.id.timer_cbv);
        assertTrue(box.isChecked());
        Object old = rows(list);
        box.performClick();
        reloaded(list, old, 1);
        assertFalse(((SCheckBox) row(list, 0).findViewById(R.id.timer_cbv)).isChecked());
        // Switched off, the schedule keeps its time but has a due time of 0, so it never runs.
        assertEquals(2, stored().get(0).get("switchFlag"));
        assertEquals(12 * 3600 + 5 * 60, stored().get(0).get("time"));
        assertEquals(0L, stored().get(0).get("due"));
        old = rows(list);
        ((SCheckBox) row(list, 0).findViewById(R.id.timer_cbv)).performClick();
        reloaded(list, old, 1);
        assertEquals(1, stored().get(0).get("switchFlag"));
        // Switched on again, its due time is computed anew: 12:05 on its weekday, strictly in the
        // future.
        Calendar due = calendar((Long) stored().get(0).get("due"));
        assertEquals(12, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, due.get(Calendar.MINUTE));
        assertEquals(at.get(Calendar.DAY_OF_WEEK), due.get(Calendar.DAY_OF_WEEK));
        assertTrue(due.getTimeInMillis() > System.currentTimeMillis());

        delete(list, 0);
        assertEquals(0, stored().size());
    }
}
