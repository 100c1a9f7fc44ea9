/*
 * Collects request parameters in a map. build() adds the current app token, serialises the map to
 * JSON and AES-encrypts it with the stored secret. It then wraps the ciphertext as a text/plain
 * UTF-8 body, and throws SecretKeyMissingException when no secret is stored.
 */
package com.smart.framework.network;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.network.exception.SecretKeyMissingException;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.PreferenceHelper;

import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestParams {
    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private Map<String, Object> params = new ArrayMap<>();

    public RequestParams addParam(String key, Object value) {
        if (params == null) {
            params = new IdentityHashMap<>();
        }
        // A repeated key replaces the earlier value.
        params.put(key, value);
        return this;
    }

    public RequestBody build() {
        String secretKey = PreferenceHelper.getRsaTransformed("key_secret", true);
        if (TextUtils.isEmpty(secretKey)) {
            throw new SecretKeyMissingException();
        }
        // This overrides any caller-supplied appToken; because build() runs again on each resend,
        // the token is read fresh every time.
        params.put("appToken", PreferenceHelper.getToken());
        String json = JsonUtil.toJson(params);
        String encryptJson = AesCipher.encrypt(json, secretKey);
        return RequestBody.create(TEXT_PLAIN, encryptJson);
    }
}
