/*
 * Collects a URL, headers and parameters, and build() turns them into a POST request. That request
 * carries the stored key id in a "key" header and the encrypted parameter body. If no key id is
 * stored, build() throws SecretKeyMissingException, which RequestHandler.send catches so that it
 * can queue the builder until a key arrives.
 */
package com.smart.framework.network;

import com.smart.framework.network.exception.SecretKeyMissingException;
import com.smart.framework.util.PreferenceHelper;

import okhttp3.Headers;
import okhttp3.Request;

public class RequestBuilder {
    private Request.Builder builder;
    private Headers headers;
    private String url;
    private RequestParams params;

    public RequestBuilder() {
        builder = new Request.Builder();
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setHeaders(Headers headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder setParams(RequestParams params) {
        this.params = params;
        return this;
    }

    /**
     * setParams must have been called, because params.build() runs here and can itself throw
     * SecretKeyMissingException when the secret is missing.
     */
    public Request build() {
        builder.url(url);
        // headers() replaces every header set so far, so it has to run before the key header is
        // added.
        builder.headers(headers);
        String keyId = PreferenceHelper.getStringCached("key_id", true);
        if (keyId == null) {
            throw new SecretKeyMissingException();
        }
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        builder.header("key", keyId);
        builder.post(params.build());
        return builder.build();
    }
}
