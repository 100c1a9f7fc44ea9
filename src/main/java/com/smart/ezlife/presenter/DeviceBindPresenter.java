/*
 * Forwards countdown-task requests for one device to CountDownApi and turns each asynchronous
 * reply into a call on the MessageCallback view. Every request has the same shape. A successful
 * body goes to the view. An unsuccessful body shows its code through ToastUtils, and a null body
 * shows code 0. A transport failure reaches one of the view's failure methods. Results come back
 * only through these callbacks, so nothing is returned to the caller.
 */
package com.smart.ezlife.presenter;

import android.content.Context;

import com.smart.ezlife.api.CountDownApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.MessageCallback;
import com.smart.ezlife.data.model.AddCountdownData;
import com.smart.ezlife.data.model.QueryCountdownListData;
import com.smart.ezlife.data.model.StringData;
import com.smart.framework.component.ToastUtils;

public class DeviceBindPresenter implements DeviceBindController {
    /**
     * Kept for the toast calls made from inside the response callbacks.
     */
    private Context context;
    private CountDownApi api;
    private MessageCallback view;

    public DeviceBindPresenter(Context appContext, MessageCallback callback) {
        this.context = appContext;
        // Built once per presenter from the same context, so all three requests share this API
        // instance.
        this.api = new CountDownApi(appContext);
        this.view = callback;
    }

    @Override
    public void queryCountDownTask(String deviceId) {
        api.queryCountDownTask(deviceId, new ResultCallback<QueryCountdownListData>() {
            @Override
            public void onSuccess(QueryCountdownListData result) {
                if (result != null && result.isSuccess()) {
                    // Only the first task in the list is shown; an empty list leaves the view
                    // untouched and shows no message.
                    if (result.getData().size() > 0) {
                        showCountdown(result.getData().get(0));
                    }
                } else if (result != null) {
                    ToastUtils.show(context, result.getCode());
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String message) {
                view.onRequestFailed(message);
            }
        });
    }

    @Override
    public void addCountDownTask(String deviceId, int countdown, int state, String topic, String command) {
        api.addCountDownTask(deviceId, countdown, state, topic, command, new ResultCallback<AddCountdownData>() {
            @Override
            public void onSuccess(AddCountdownData result) {
                if (result != null && result.isSuccess()) {
                    view.onItemAdded(result.getData());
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
                view.onRequestFailed(message);
            }
        });
    }

    @Override
    public void deleteCountDownTask(String deviceId) {
        // Only the device id is sent; unlike the delay-task deletes, no task id is passed here.
        api.delCountDownTask(deviceId, new ResultCallback<StringData>() {
            @Override
            public void onSuccess(StringData result) {
                if (result != null && result.isSuccess()) {
                    view.onItemDeleted(result.getData());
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
                // Unlike query and add, a failed delete goes to onDeleteFailed rather than
                // onRequestFailed, so the view can react to it separately.
                view.onDeleteFailed(message);
            }
        });
    }

    /**
     * Drops a null first item silently, so onItemLoaded never receives null.
     */
    private void showCountdown(AddCountdownData.CountdownBean data) {
        if (data != null) {
            view.onItemLoaded(data);
        }
    }
}
