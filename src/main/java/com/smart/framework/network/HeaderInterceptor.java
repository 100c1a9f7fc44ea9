/*
 * Adds a fixed set of client headers to every request that passes through the OkHttp chain, then
 * hands the rebuilt request on. The headers are language, timezone offset, platform, app version,
 * protocol version and a Host value. Host is taken from ServerConfig.getBackupIp(), the same value
 * the hostname check in HttpClientFactory matches certificates against. A private helper wraps a
 * request body so that its bytes are gzip-compressed as they are written.
 */
package com.smart.framework.network;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.config.ServerConfig;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.LocaleUtil;
import com.smart.framework.util.UpgradeManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String appVer = UpgradeManager.getVersionName(MyApp.getInstance());
        // header() replaces rather than appends, so any same-named header the caller set,
        // including Host, is overwritten here.
        Request.Builder requestBuilder = original.newBuilder()
                .header("language", LocaleUtil.getLanguage())
                .header("timezone", DateUtils.gmtOffsetString())
                .header("platform", "Android")
                .header("appVer", appVer)
                .header("ver", "1.0")
                .header("Host", ServerConfig.getBackupIp());
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }


    /**
     * Streams the wrapped body through a GzipSink and keeps the original body's content type.
     */
    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes the buffer and writes the gzip trailer; without it
                // the receiver gets a truncated stream.
                gzipSink.close();
            }
        };
    }
}
