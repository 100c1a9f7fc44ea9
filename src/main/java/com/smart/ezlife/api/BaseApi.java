/*
 * Sends the app's HTTP API calls. Subclasses fill RequestParams for one endpoint path and call a
 * request overload, which reads the response type from the callback, builds a RequestBuilder and
 * hands it to a RequestHandler. The handler's success and error results go to the ResultCallback
 * as onSuccess and onFailure, and the network code is dropped. The silent flag decides whether a
 * loading dialog is shown before sending.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.config.ServerConfig;
import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestBuilder;
import com.smart.framework.network.RequestHandler;
import com.smart.framework.network.RequestParams;
import com.smart.framework.network.ResponseCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;

public class BaseApi {
    protected Context context;

    public BaseApi(Context context) {
        // Keeps the application context, so the object does not hold on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    protected void request(boolean silent, String url, RequestParams params, Headers headers, ResultCallback<? extends BaseData> callback) {
        execute(silent, url, params, headers, callback);
    }

    /**
     * This overload, with no flag, always shows the loading dialog.
     */
    protected void request(String url, RequestParams params, Headers headers, ResultCallback<? extends BaseData> callback) {
        execute(false, url, params, headers, callback);
    }

    private void execute(boolean silent, String url, RequestParams params, Headers headers, ResultCallback<? extends BaseData> callback) {
        // The response type is taken from the callback's generic interface argument
        Type[] types = callback.getClass().getGenericInterfaces();
        // The callback's first implemented interface must be a parameterized ResultCallback<X>, as
        // with an anonymous class; otherwise this cast fails.
        Class cls = (Class) ((ParameterizedType) types[0]).getActualTypeArguments()[0];
        // A null headers argument becomes an empty header set, and every subclass here passes
        // null.
        if (headers == null) headers = new Headers.Builder().build();
        RequestBuilder builder = new RequestBuilder();
        builder.setUrl(ServerConfig.buildApiUrl(url)).setHeaders(headers).setParams(params);
        sendRequest(silent, builder, callback, cls);
    }

    private <T extends BaseData> void sendRequest(boolean silent, RequestBuilder builder, final ResultCallback<T> callback, Class<T> cls) {
        RequestHandler<T> handler = new RequestHandler<T>(context, new ResponseCallback<T>(cls) {
            @Override
            public void onSuccess(T data, int NetworkCode) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg, int NetworkCode) {
                callback.onFailure(msg);
            }
        });
        // silent true suppresses the loading dialog; false shows it.
        if (!silent) handler.showLoadingDialog();
        handler.send(builder);
    }
}
