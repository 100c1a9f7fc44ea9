/*
 * Application entry point that records a static instance and start time in every process. In the
 * main process only, it also sets the stored language on first run, starts Fresco with an
 * OkHttp-backed pipeline, begins loading type data, starts Bugly crash reporting and registers
 * lifecycle tracking. The tracking counts started activities to detect moves between foreground
 * and background, and restarts the MQTT service on return to the foreground.
 */
package com.smart.ezlife;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.smart.ezlife.callback.ReadyCallback;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.ezlife.presenter.TypeListPresenterImpl;
import com.smart.framework.network.HttpClientFactory;
import com.smart.framework.util.LocaleUtil;
import com.smart.framework.util.PreferenceHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 应用程序的全局类
 */
public class MyApp extends Application implements ReadyCallback {
    /**
     * Set in onCreate, so getInstance and getStartTime return null or throw before then.
     */
    private static MyApp instance;
    private long startTime;
    private TypeListPresenterImpl typeListPresenter;
    public static DeviceBean navigator;

    public static MyApp getInstance() {
        return instance;
    }

    public static long getStartTime() {
        return instance.startTime;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // elapsedRealtime counts from boot including deep sleep, so this is a monotonic timestamp,
        // not wall-clock time.
        startTime = SystemClock.elapsedRealtime();
        // Secondary processes keep only the instance and start time and skip every later
        // initialization.
        if (!isMainProcess(this)) {
            return;
        }

        // 初始化语言
        initLanguage(LocaleUtil.getLanguage());
        // 初始化fresco
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory
                .newBuilder(getApplicationContext(), HttpClientFactory.getClient())
                .setDownsampleEnabled(true).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // 加载类型数据
        typeListPresenter = new TypeListPresenterImpl(getApplicationContext(), this);
        // This app, which implements ReadyCallback, is passed to the presenter.
        typeListPresenter.loadTypeList();
        // 初始化崩溃分析
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        registerActivityCallbacks();
    }

    /**
     * Finds this process's pid among running app processes and reports main only if its name
     * equals the package name.
     */
    public static boolean isMainProcess(Context context) {


        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();


        String mainProcessName = context.getPackageName();


        int myPid = android.os.Process.myPid();


        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (myPid == info.pid) {
                if (info.processName.equals(mainProcessName)) {
                    return true;
                } else {
                    return false;
                }
            }
        }


        // A pid absent from the list counts as not main.
        return false;
    }

    /**
     * 语言初始化
     *
     * @param language 语言环境
     */
    private void initLanguage(String language) {

        String storedLanguage = PreferenceHelper.getString("current_language");
        // Only a missing or empty stored language is filled, so a choice saved earlier survives
        // later launches.
        if (TextUtils.isEmpty(storedLanguage)) {
            // Only "zh" maps to Chinese with country CN; anything else, including empty, becomes
            // English with US.
            if (!TextUtils.isEmpty(language) && "zh".equals(language)) {
                // 当前组件语言被设定为中文
                PreferenceHelper.putString("current_country", "CN");
                PreferenceHelper.putString("current_language", "zh");
            } else {
                // 非中文全部设定为英文
                PreferenceHelper.putString("current_country", "US");
                PreferenceHelper.putString("current_language", "en");
            }
        }

    }

    /**
     * 判断是否在后台
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // used to detect running in foreground or background
            private int startedCount = 0;
            // Starts false, so the first launch never fires onAppForeground; only a return after
            // going to the background does.
            private boolean wasStopped = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // With A and B started (2), then both stopped (0), the app goes to the background;
                // starting A again (1) fires foreground once.
                startedCount++;
                if (wasStopped) {
                    onAppForeground(activity);
                    wasStopped = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // Zero started activities means none are visible, so the background transition
                // fires once and arms the next foreground call.
                if (startedCount == 0) {
                    onAppBackground(activity);
                    wasStopped = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void onAppForeground(Activity activity) {
        // Restarts the MQTT service, if needed, each time the app comes back to the foreground.
        SimpleMqttService.restartIfNeed(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Shuts down the Fresco pipeline started in onCreate.
        Fresco.shutDown();
    }

    private void onAppBackground(Activity activity) {
    }


    @Override
    public void onTypeListFailed(String error) {

    }
}
