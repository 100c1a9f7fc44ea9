/*
 * Saves a delay task through DelayTaskApi and reports the outcome to a TopicCallback view. On
 * success the localized success string goes to onTaskSaved. A rejected body toasts its code, or 0
 * when the body is null. A transport failure reaches onSaveFailed.
 */
package com.smart.ezlife.presenter;

import android.content.Context;

import com.smart.ezlife.R;
import com.smart.ezlife.api.DelayTaskApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.TopicCallback;
import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.component.ToastUtils;

public class DeviceConfigPresenter implements DeviceConfigListener {
    private Context context;
    private DelayTaskApi api;
    private TopicCallback view;

    public DeviceConfigPresenter(Context appContext, TopicCallback callback) {
        this.context = appContext;
        api = new DelayTaskApi(appContext);
        this.view = callback;
    }

    @Override
    public void saveDelayTask(String deviceId, String taskId, String topic, int delayTime, int[] weeks, int enable, int state, String command) {
        // All eight arguments pass straight to addDelayTask; the reply is read only for its
        // success flag and code.
        api.addDelayTask(deviceId, taskId, topic, delayTime, weeks, enable, state, command, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData result) {
                if (result != null && result.isSuccess()) {
                    // The message comes from resources, so the view gets text in the app's
                    // language rather than a server string.
                    view.onTaskSaved(context.getString(R.string.success));
                } else {
                    if (result != null) {
                        ToastUtils.show(context, result.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                view.onSaveFailed(message);
            }
        });
    }

}
