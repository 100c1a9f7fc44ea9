/*
 * Typed receiver for RequestHandler's results; dataClass selects the BaseData subclass that the
 * decrypted JSON is parsed into.
 */
package com.smart.framework.network;

import com.smart.ezlife.data.model.BaseData;

public abstract class ResponseCallback<T extends BaseData> {
    protected Class<T> dataClass;

    public ResponseCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    public abstract void onSuccess(T t, int requestCode);

    public abstract void onError(String result, int requestCode);
}
