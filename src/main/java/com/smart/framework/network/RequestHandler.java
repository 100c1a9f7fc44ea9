/*
 * Sends encrypted POST requests and delivers decrypted, typed results to a ResponseCallback on the
 * main thread. send() enqueues the call on the shared client. OkHttp's callbacks then decrypt the
 * body with the stored secret, parse it into the callback's data class and post a message, which
 * handleMessage turns into onSuccess, onError or a jump to the login screen. When the key id is
 * missing, or the server reports the key invalid, the request goes into the static pendingQueue
 * and refreshSecretKey fetches a new key; on success, each queued request is resent by a new
 * handler.
 */
package com.smart.framework.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.smart.ezlife.R;
import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.config.ServerConfig;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.SecretKeyData;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.LoadingDialog;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.network.crypto.RsaCipher;
import com.smart.framework.network.exception.SecretKeyMissingException;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.PreferenceHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Queue;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.internal.util.unsafe.SpscLinkedQueue;

/**
 * 底层的请求处理类，处理http请求返回过来的结果
 */
public class RequestHandler<T> extends Handler implements OnDismissListener, Callback {
    private static final int MSG_DATA = 1;
    private static final int MSG_NETWORK_ERROR = 2;
    private static final int MSG_DATA_ERROR = 3;
    /**
     * MSG_DISMISS has no case of its own; handleMessage only runs its final dialog-closing step
     * for it.
     */
    private static final int MSG_DISMISS = 4;
    /**
     * Shared by every handler; filled while a key is missing or invalid and drained in
     * refreshSecretKey's success branch.
     */
    private static Queue<PendingRequest> pendingQueue = new SpscLinkedQueue<>();
    /**
     * volatile because OkHttp's worker threads and the main thread both read and set it; while it
     * is set, callers do not start another refresh.
     */
    private static volatile boolean refreshingKey = false;
    private Context context;
    /**
     * Kept so that the same builder can be queued again if the server rejects the key.
     */
    private RequestBuilder request;
    private ResponseCallback callback;
    private Dialog progressDialog;
    /**
     * Passed back unchanged so that one callback can tell its requests apart.
     */
    private int requestCode;

    public RequestHandler(Context context, ResponseCallback callback) {
        this(context, callback, 0);
    }

    public RequestHandler(Context context, ResponseCallback callback, int requestCode) {
        // Bound to the main looper, so handleMessage and the callbacks run on the UI thread even
        // though OkHttp calls onResponse on its own thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    /**
     * Call before send; dismissing the dialog does not cancel the call, and the callback still
     * fires.
     */
    public void showLoadingDialog() {
        progressDialog = new LoadingDialog(context);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
    }

    public void send(RequestBuilder request) {
        this.request = request;
        try {
            // request.build() runs synchronously here, so a missing key id or secret throws before
            // anything is sent.
            HttpClientFactory.getClient().newCall(request.build()).enqueue(RequestHandler.this);
        } catch (SecretKeyMissingException e) {
            e.printStackTrace();
            // The queued request answers the caller once the key has come; this handler's dialog goes now.
            sendEmptyMessage(MSG_DISMISS);
            synchronized (this) {
                // The queued entry keeps the caller's callback; the handler that later resends it
                // uses requestCode 0 and shows no dialog.
                pendingQueue.add(new PendingRequest(this.request, this.callback));
                if (!refreshingKey) {
                    refreshingKey = true;
                    // Starting from 0 allows three fetch attempts in refreshSecretKey.
                    refreshSecretKey(0);
                }
            }
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // For these three errors the server address is switched before reporting, so the next
        // request goes elsewhere; other IO errors are only reported.
        if (e instanceof UnknownHostException || e instanceof SSLHandshakeException || e instanceof SocketTimeoutException) {
            ServerConfig.switchIp();
        }
        sendEmptyMessage(MSG_NETWORK_ERROR);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status becomes a data error; closing the response releases the connection.
        if (!response.isSuccessful()) {
            response.close();
            sendEmptyMessage(MSG_DATA_ERROR);
            return;
        }
        String secretKey = PreferenceHelper.getRsaTransformed("key_secret", true);
        Object data;
        // Without a secret the body cannot be decrypted, so a refresh is started; this request is
        // not queued, and the caller gets a data error.
        if (TextUtils.isEmpty(secretKey)) {
            if (!refreshingKey) {
                refreshingKey = true;
                refreshSecretKey(0);
            }
            response.close();
            sendEmptyMessage(MSG_DATA_ERROR);
            return;
        }
        String responseBody = response.body().string();
        String decryptBody = AesCipher.decrypt(responseBody, secretKey);
        // An empty decryption result makes the raw body be parsed as plain JSON; a null parse
        // result becomes a data error in handleMessage.
        data = JsonUtil.fromJson(TextUtils.isEmpty(decryptBody) ? responseBody : decryptBody, callback.dataClass);
        Message message = new Message();
        message.what = MSG_DATA;
        message.obj = data;
        sendMessage(message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        sendEmptyMessage(MSG_DISMISS);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // With no callback the message is dropped and the loading dialog is left open.
        if (callback == null) return;
        switch (msg.what) {
            case MSG_DATA:
                // The cast holds because the callback's data class is bounded by BaseData.
                BaseData data = (BaseData) msg.obj;
                if (data == null) {
                    callback.onError(context.getResources().getString(R.string.network_framework_data_error), requestCode);
                } else if (data.isTokenInvalidate()) {
                    EventActivity.clearSession();
                    ToastUtils.show(R.string.token_invalidate, context);
                    PreferenceHelper.clearToken();
                    context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (data.isKeyInvalidate()) {
                    synchronized (this) {
                        pendingQueue.add(new PendingRequest(request, callback));
                        if (!refreshingKey) {
                            refreshingKey = true;
                            refreshSecretKey(0);
                        }
                    }
                } else {
                    callback.onSuccess(data, requestCode);
                }
                break;
            case MSG_NETWORK_ERROR:
                callback.onError(context.getResources().getString(R.string.network_framework_network_error), requestCode);
                break;
            case MSG_DATA_ERROR:
                callback.onError(context.getResources().getString(R.string.network_framework_data_error), requestCode);
                break;
        }
        // Runs after every message, including MSG_DISMISS, so the dialog closes once a result has
        // been handled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Allows at most three fetches: retryTime 0, 1 and 2 each send a request, and the call with
     * retryTime 3 clears the flag and stops. Requests still queued at that point wait for a later
     * successful refresh.
     */
    private void refreshSecretKey(final int retryTime) {
        int internalRetryTime = retryTime + 1;
        if (internalRetryTime > 3) {
            refreshingKey = false;
            return;
        }
        // The form body is empty; the request carries only the encrypted UUID header.
        RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder().
                url(ServerConfig.buildApiUrl("security/getSecretKey")).
                post(requestBody).
                addHeader("UUID", RsaCipher.encrypt(DeviceIdUtil.getDeviceId(context),
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvVJLAmnILRiQ5BI/G8MDHKfsG75degKaUoxhUcyqXNJ1rtiFbyzjWXmy2yR/baxeFKVRnCVXtNwzZVUQSXH9BrABsFy65fIHfwIxWjkqYJm97a7IZpJKoGEbIh6dw5NMIGuTS8SVQYUIDTWSkfa5215CqR8szOrPq+1J9ctaaNQ368CuBfrTk9Fbfl7DsoTC2EvSBdkphJ+H8KPShy44+GKixVx22McR1il2e4N2Qo0w0RRYxhJFlH53Bo57BAyIdYUHsESe3PSMe0h6d9uRDlci0LhBlq0ea6RUKCwogpeAwRrFp3j3MwKlbkvrQAwRCLjWij/iK40wF5LQbDGvcwIDAQAB"))
                .build();
        // ResultHandler replies on the main thread, so draining the queue and resending start from
        // there.
        new ResultHandler(context, new ResultListener() {
            @Override
            public void onSuccess(String responseString, int requestCode) {
                if (!TextUtils.isEmpty(responseString)) {
                    SecretKeyData tokenData = JsonUtil.fromJson(responseString, SecretKeyData.class);
                    if (tokenData != null && tokenData.isSuccess()) {
                        // RequestParams and onResponse read the secret back with
                        // getRsaTransformed; RequestBuilder sends the key id in its "key" header.
                        PreferenceHelper.cacheRsaTransformed("key_secret", tokenData.getData().getSecretKey(), true);
                        PreferenceHelper.putStringWithCache("key_id", tokenData.getData().getKey(), true);
                        // Each queued request is resent by a fresh handler built on this handler's
                        // context.
                        PendingRequest pendingRequest = pendingQueue.poll();
                        while (pendingRequest != null) {
                            new RequestHandler<>(RequestHandler.this.context, pendingRequest.callback).send(pendingRequest.request);
                            pendingRequest = pendingQueue.poll();
                        }
                        // Cleared only after the queue is drained, so requests that fail meanwhile
                        // join this queue instead of starting a second refresh.
                        refreshingKey = false;
                    } else {
                        // The flag stays set while retrying, so other handlers keep queueing
                        // instead of starting their own fetch.
                        refreshingKey = true;
                        refreshSecretKey(internalRetryTime);
                    }
                } else {
                    refreshingKey = true;
                    refreshSecretKey(internalRetryTime);
                }
            }

            @Override
            public void onError(String msg, int requestCode) {
                refreshingKey = true;
                refreshSecretKey(internalRetryTime);
            }
        }).execute(request);
    }

    /**
     * Holds only what a resend needs; the requestCode and dialog of the first handler are not
     * kept.
     */
    static class PendingRequest {
        RequestBuilder request;
        ResponseCallback callback;

        public PendingRequest(RequestBuilder request, ResponseCallback callback) {
            this.callback = callback;
            this.request = request;
        }
    }
}
