package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.activity.RegisteredSetPasswordActivity;
import com.smart.ezlife.activity.SignUpActivity;
import com.smart.ezlife.format.ClickThrottle;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.customseekbar.IndicatorSeekBar;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.cloud.StandInCloud;

/**
 * Base of the tests that run the app against the stand-in cloud: the cloud is started in the test's JVM, the app
 * starts in Robolectric as a user opens it, and the helpers act on its screens as a user would.
 */
@RunWith(CloudTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class CloudTest {

    private static ServiceController<SimpleMqttService> mqtt;
    /** The screens that open opened in this test. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /**
     * The host has no native library folder for Fresco's SoLoader: it runs without native code, as on the JVM. Each
     * test is a new start of the app, so what a process keeps in static fields goes: the tap throttle's time from an
     * earlier test (an earlier clock), the event bus with the earlier tests' screens, the file provider's folders.
     */
    @Before
    public void startCloud() throws ReflectiveOperationException {
        SoLoader.setInTestMode();
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        SCREENS.clear();
        StandInCloud.start();
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
        SCREENS.add(screen);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Destroys the opened screens that have finished, as the system does. */
    protected static void destroyFinished() {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Runs the app's main thread until the condition holds (replies of the cloud come from other threads). */
    protected static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen that the given one starts, and opens it. */
    protected static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            return open(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view, after the pause a user takes between taps. */
    protected static void click(Activity screen, int id) {
        assertNotNull(screen.findViewById(id));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity screen, int id, String text) {
        ((LabelEdit) screen.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Logs in on the login screen and gives the screen that opens. */
    protected static Activity logIn(String account, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_login_account, account);
        type(login, R.id.user_login_pwd, password);
        click(login, R.id.user_login_btn);
        return next(login);
    }

    /** A finger put down and lifted at (x, y) of the view. */
    protected static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down at (x, y) of the view, moved by (dx, dy) in ten steps 20 ms apart, then lifted. */
    protected static void swipe(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Touches the seek bar at the given part of its width and returns the progress it then shows (a report of the
     * device's earlier state may still move it back until the device answers).
     */
    protected static int slide(Activity screen, int id, float part) {
        IndicatorSeekBar bar = screen.findViewById(id);
        assertTrue(bar.isShown());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tap(bar, bar.getWidth() * part, bar.getHeight() / 2f);
        return bar.getProgress();
    }

    protected static Object field(Object of, String name) {
        try {
            Field field = of.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the account up (the code screen sends the code as it opens) and gives the screen it lands on. */
    protected static Activity signUp(String account, String password) {
        return setPassword(codeScreen(account), account, password);
    }

    /** From the login screen, signs up with what is typed (a phone number without its country code): the code screen. */
    protected static Activity codeScreen(String typed) {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.to_register_btn);
        Activity signUp = next(login);
        assertEquals(SignUpActivity.class, signUp.getClass());
        type(signUp, R.id.sign_up_account_et, typed);
        click(signUp, R.id.sign_up_next_btn);
        return next(signUp);
    }

    /**
     * On the set-password screen, which sends the code as it opens: types what the cloud sent to the account (a
     * phone account with its country code) and the password, submits, and gives the screen it lands on.
     */
    protected static Activity setPassword(Activity screen, String account, String password) {
        assertEquals(RegisteredSetPasswordActivity.class, screen.getClass());
        // A tap on "send" before the screen's own request is answered would send a second code.
        until(() -> StandInCloud.verificationCode(account) != null);
        type(screen, R.id.user_check_code, StandInCloud.verificationCode(account));
        type(screen, R.id.user_set_password, password);
        click(screen, R.id.user_register_done_btn);
        return next(screen);
    }

    /** Logs in as the demo account, waits for its devices, and runs the MQTT service the screen starts. */
    protected static SingleMainActivity home() {
        SingleMainActivity home = (SingleMainActivity) logIn("demo@example.com", "demo123");
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        until(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == StandInCloud.deviceIds("demo@example.com").size());
        runServices();
        return home;
    }

    /** Stops the MQTT service, so that no message reaches this test's screens once the next test runs. */
    @After
    public void stopMqtt() {
        if (mqtt != null) {
            mqtt.destroy();
            mqtt = null;
        }
    }

    /**
     * Hears the app's event 4: its MQTT service has connected and subscribed the devices' topics. Moquette 0.17 can
     * drop a connection whose SUBSCRIBE comes before it has marked the CONNACK sent; the event then comes with the
     * client cut off, and again once the client has connected again by itself.
     */
    public static class MqttUp {
        volatile boolean up;

        @Subscribe
        public void onEvent(MessageEvent event) throws ReflectiveOperationException {
            if (event.getCode() == 4) {
                Field client = SimpleMqttService.class.getDeclaredField("client");
                client.setAccessible(true);
                up |= ((MqttClient) client.get(null)).isConnected();
            }
        }
    }

    /** Does what the system does with the service the app starts: runs it and lists it as running. Waits for MQTT. */
    protected static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        MqttUp up = new MqttUp();
        EventBus.getDefault().register(up);
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        mqtt = Robolectric.buildService(SimpleMqttService.class, started[0]).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SimpleMqttService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        until(() -> up.up);
        EventBus.getDefault().unregister(up);
    }
}
