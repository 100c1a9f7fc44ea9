package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class AppUpgradeApi extends BaseApi {
    public AppUpgradeApi(Context context) {
        super(context);
    }

    /**
     * The flag is negated and passed on as silent: showLoading true shows the loading dialog,
     * false suppresses it.
     */
    public void checkAppUpgrade(boolean showLoading, String version, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // The version goes under the key "vn"; the platform is always "Android".
        params.addParam("vn", version);
        params.addParam("platform", "Android");
        request(!showLoading, "security/checkAppUpgrade", params, null, callback);
    }
}
