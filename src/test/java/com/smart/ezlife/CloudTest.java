package com.smart.ezlife;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.facebook.soloader.SoLoader;
import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.format.ClickThrottle;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.framework.component.LabelEdit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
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
        StandInCloud.start();
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T screen = Robolectric.buildActivity(activity, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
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

    /**
     * Logs in as the demo account, waits for its devices on the home screen and runs the MQTT service that the
     * home screen starts (Robolectric runs no service by itself) until it is connected.
     */
    protected static Activity home() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_login_account, "demo@example.com");
        type(login, R.id.user_login_pwd, "demo123");
        click(login, R.id.user_login_btn);
        Activity home = next(login);
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == StandInCloud.deviceIds("demo@example.com").size());
        Object old = mqttClient();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (SimpleMqttService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(SimpleMqttService.class, service).create().startCommand(0, 1);
            }
        }
        // The service connects anew (a client of an earlier start may still be connected).
        until(() -> mqttClient() != old && mqttClient() != null && ((MqttClient) mqttClient()).isConnected());
        return home;
    }

    protected static Object mqttClient() {
        try {
            Field client = SimpleMqttService.class.getDeclaredField("client");
            client.setAccessible(true);
            return client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
