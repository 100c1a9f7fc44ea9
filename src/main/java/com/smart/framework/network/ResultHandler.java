/*
 * Runs a prepared request on the shared client and hands the raw response text to a ResultListener
 * on the main thread, without parsing or decrypting it. RequestHandler uses it to fetch the secret
 * key, so it skips the key checks and decryption RequestHandler does. Every failure, whether in
 * connection or in status, reaches the listener as onError with the network error text.
 */
package com.smart.framework.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.ezlife.R;
import com.smart.ezlife.config.ServerConfig;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 底层的请求处理类，处理http请求返回过来的结果
 */
public class ResultHandler extends Handler implements OnDismissListener, Callback {
    private static final int MSG_DATA = 1;
    private static final int MSG_NETWORK_ERROR = 2;
    /**
     * No case handles this code, so handleMessage ignores it.
     */
    private static final int MSG_DISMISS = 3;
    private Context context;
    private ResultListener listener;
    private int requestCode;

    public ResultHandler(Context context, ResultListener listener) {
        this(context, listener, 0);
    }

    /**
     * Private, so every ResultHandler reports requestCode 0.
     */
    private ResultHandler(Context context, ResultListener listener, int requestCode) {
        // The key refresh can start on OkHttp's thread, which has no Looper: replies go to the main thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    public void execute(Request request) {
        // Unlike RequestBuilder, this adds no key header and applies no encryption; only
        // HeaderInterceptor adds headers on the way out.
        HttpClientFactory.getClient().newCall(request).enqueue(ResultHandler.this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only an unknown host switches the server address here, while RequestHandler also
        // switches on handshake failures and timeouts.
        if (e instanceof UnknownHostException) {
            ServerConfig.switchIp();
        }
        sendEmptyMessage(MSG_NETWORK_ERROR);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status is reported with the same network error message as a failed connection.
        if (!response.isSuccessful()) {
            response.close();
            sendEmptyMessage(MSG_NETWORK_ERROR);
            return;
        }
        Message message = new Message();
        message.what = MSG_DATA;
        // string() reads the whole body on OkHttp's thread and closes it, so the main thread
        // receives only text.
        message.obj = response.body().string();
        sendMessage(message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        sendEmptyMessage(MSG_DISMISS);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Without a listener the message is dropped.
        if (listener == null) return;
        switch (msg.what) {
            case MSG_DATA:
                String data = (String) msg.obj;
                listener.onSuccess(data, requestCode);
                break;
            case MSG_NETWORK_ERROR:
                listener.onError(context.getString(R.string.network_framework_network_error), requestCode);
                break;
        }
    }
}
