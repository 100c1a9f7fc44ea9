/*
 * Refreshes the device type list. It sends the version of the list currently loaded in
 * DeviceTypeListBean, or 0 when none is loaded. When a reply carries list text, that text is
 * encrypted and saved under "type_list", reloaded into DeviceTypeListBean, and announced on
 * EventBus. A rejected reply or a transport failure goes to the view's onTypeListFailed.
 */
package com.smart.ezlife.presenter;

import android.content.Context;

import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.UserApi;
import com.smart.ezlife.callback.ReadyCallback;
import com.smart.ezlife.data.DeviceTypeListBean;
import com.smart.ezlife.data.model.DeviceTypeListData;
import com.smart.ezlife.format.MessageEvent;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

public class TypeListPresenterImpl implements TypeListPresenter {

    private Context context;
    private UserApi repository;
    private ReadyCallback view;

    public TypeListPresenterImpl(Context context, ReadyCallback callback) {
        this.context = context;
        this.repository = new UserApi(context);
        this.view = callback;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void loadTypeList() {
        // Stays 0 when DeviceTypeListBean has no list loaded.
        double version = 0;
        DeviceTypeListBean bean = DeviceTypeListBean.getTypeList();
        if (bean != null) {
            version = bean.getVersion();
        }
        repository.loadDeviceTypes(version, new ResultCallback<DeviceTypeListData>() {

            @Override
            public void onSuccess(DeviceTypeListData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    String typeListStr = baseData.getData();
                    // A successful reply with no list text returns quietly: nothing is stored or
                    // reloaded, no event is posted, and the view is not called.
                    if (typeListStr == null) {
                        return;
                    }
                    // 存储类型列表数据
                    String contentString = AesCipher.encrypt(typeListStr, "YOUR_AES_KEY_16B");
                    // The stored copy is the encrypted text, while reload below receives the plain
                    // text.
                    PreferenceHelper.putString("type_list", contentString);
                    // 重新装载
                    DeviceTypeListBean.reload(typeListStr);
                    // 通知
                    EventBus.getDefault().post(new MessageEvent(2, ""));
                } else {
                    // A rejected or null reply is reported with an empty string, unlike a
                    // transport failure, which passes its error text.
                    view.onTypeListFailed("");
                }
            }

            @Override
            public void onFailure(String error) {
                view.onTypeListFailed(error);
            }
        });
    }

}
