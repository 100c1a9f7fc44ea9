/*
 * Runs device management requests (owner info, unbind, rename, firmware check, restore) through a
 * DeviceManageApi built from the context, and forwards each result to the StatusCallback supplied
 * at construction. Most handlers share one pattern: a reply with isSuccess goes to a callback
 * method, a rejected reply shows a toast and the callback is not called, and a transport failure
 * goes to the callback. Renaming takes two steps: showRenameDialog opens the dialog, and the
 * dialog calls back into onConfirm, which passes only the typed text to the callback.
 */
package com.smart.ezlife.presenter;

import android.content.Context;

import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceManageApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.StatusCallback;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.dialog.ConfirmListener;
import com.smart.ezlife.dialog.RenameDialog;
import com.smart.framework.component.ToastUtils;

public class BindPresenter implements ConfirmListener, MessageView {

    /**
     * Created on the first showRenameDialog call and kept, so later calls reshow the same dialog
     * instance.
     */
    private RenameDialog renameDialog;

    private Context context;
    private DeviceManageApi repository;
    private StatusCallback callback;

    public BindPresenter(Context context, StatusCallback callback) {
        this.context = context;
        this.repository = new DeviceManageApi(context);
        this.callback = callback;
    }

    @Override
    public void loadDeviceUserInfo(String deviceId) {
        // Success passes the whole reply on; a transport failure goes to onRequestFailed, not a
        // toast.
        repository.getDeviceUserInfo(deviceId, new ResultCallback<BaseData>() {

            @Override
            public void onSuccess(BaseData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    callback.onDeviceUserInfo(baseData);
                } else if (baseData != null) {
                    // A rejected reply shows a toast keyed by the server code, and no callback
                    // method runs.
                    ToastUtils.show(context, baseData.getCode());
                } else {
                    // A null reply shows the toast for code 0, and the callback is not told.
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onRequestFailed(error);
            }
        });
    }

    @Override
    public void unbindDevice(String deviceId) {
        repository.unbindDevice(deviceId, new ResultCallback<BaseData>() {

            @Override
            public void onSuccess(BaseData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    // A successful unbind reports the server message through onUnbound.
                    callback.onUnbound(baseData.getMsg());
                } else if (baseData != null) {
                    ToastUtils.show(context, baseData.getCode());
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onRequestFailed(error);
            }
        });
    }

    @Override
    public void showRenameDialog(String hint, String name) {
        // The hint is not shown; a confirmed rename comes back through onConfirm with only the
        // text.
        if (renameDialog == null) {
            renameDialog = new RenameDialog(context, this);
        }
        renameDialog.showWithText(name);
    }

    @Override
    public void updateAlias(String deviceId, String alias) {
        // The reply body is never read on success; onAliasChanged receives the alias that was
        // requested.
        repository.updateAlias(deviceId, alias, new ResultCallback<BaseData>() {

            @Override
            public void onSuccess(BaseData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    callback.onAliasChanged(alias);
                } else if (baseData != null) {
                    // Unlike the other requests, a rejected rename shows the server's message
                    // text, not a toast keyed by its code.
                    ToastUtils.show(baseData.getMsg(), context);
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                // A transport failure here goes to onMessage rather than onRequestFailed.
                callback.onMessage(error);
            }
        });
    }

    @Override
    public void checkFirmwareUpgrade(String deviceId) {
        repository.checkFirmwareUpgrade(deviceId, new ResultCallback<BaseData>() {

            @Override
            public void onSuccess(BaseData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    // The check result reaches the view only as the reply's message text; no
                    // structured upgrade data is passed on.
                    callback.onMessage(baseData.getMsg());
                } else if (baseData != null) {
                    ToastUtils.show(context, baseData.getCode());
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onMessage(error);
            }
        });
    }

    @Override
    public void restoreDevice(String deviceId) {
        repository.restoreDevice(deviceId, new ResultCallback<BaseData>() {

            @Override
            public void onSuccess(BaseData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    callback.onMessage(baseData.getMsg());
                } else {
                    // A rejected reply and a null reply are handled the same way: no toast, only a
                    // fixed data-error string passed to onMessage.
                    callback.onMessage(context.getString(R.string.network_framework_data_error));
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onMessage(error);
            }
        });
    }

    @Override
    public void onConfirm(String text) {
        // The dialog was built with this presenter as its listener, so confirming arrives here. No
        // device id is tracked, and nothing here calls updateAlias; the callback must do that with
        // the new text.
        callback.onRenameConfirmed(text);
    }

}
