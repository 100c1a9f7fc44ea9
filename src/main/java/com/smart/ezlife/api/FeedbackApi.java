/*
 * Submits user feedback to feedback/addFeedback with a caller-supplied platform and version,
 * showing the loading dialog. Unlike AppUpgradeApi, this class does not fix the platform to
 * Android.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class FeedbackApi extends BaseApi {
    public FeedbackApi(Context context){
        super(context);
    }

    public void addFeedback(String content, String platform, String version, ResultCallback<? extends BaseData> callback){
        RequestParams params = new RequestParams();
        params.addParam("content", content);
        params.addParam("platform", platform);
        params.addParam("version", version);
        request("feedback/addFeedback", params, null, callback);
    }
}
