/*
 * Builds a single shared OkHttpClient on first use and returns the cached instance after that. The
 * client gets its timeouts from AppConstants, TLS that trusts the certificates in a bundled BKS
 * trust store, a hostname check tied to ServerConfig, and the HeaderInterceptor. RequestHandler
 * and ResultHandler both send through this client, so these settings apply to both. If loading the
 * trust store or building the context throws, the stack trace is printed and the client is still
 * built with whatever SSL settings were applied before the failure.
 */
package com.smart.framework.network;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.config.ServerConfig;
import com.smart.framework.config.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpClientFactory {
    /**
     * Null until the first getClient call, then reused for every request.
     */
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The AppConstants values are read as milliseconds.
            builder.connectTimeout(AppConstants.NetConfig.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(AppConstants.NetConfig.READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(AppConstants.NetConfig.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .followSslRedirects(true);
            configureSsl(builder);
            builder.addInterceptor(new HeaderInterceptor());
            client = builder.build();
        }
        return client;
    }

    private static void configureSsl(OkHttpClient.Builder builder) {
        X509TrustManager x509TrustManager = null;
        InputStream serverKey = null;
        //SSL证书
        try {
            // BKS is the Bouncy Castle keystore format that Android supports.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            serverKey = MyApp.getInstance().getResources().getAssets().open("trustStore.bks");
            keyStore.load(serverKey, "yt2018".toCharArray());
// 用信任库初始化证书管理器
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(keyStore);
// 校验主机名：证书须属于请求头 Host 中的服务器域名（API 也按 IP 连接）
            builder.hostnameVerifier((String hostname, SSLSession session) -> {
                return OkHostnameVerifier.INSTANCE.verify(ServerConfig.getBackupIp(), session);
            });
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // sslSocketFactory needs the one X509TrustManager that backs the context; any other
            // result from the factory is thrown here and ends in the catch below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            x509TrustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent; a null SecureRandom selects
            // the default source.
            sslContext.init(null, trustManagers, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The asset stream is closed whether loading succeeded or failed.
            if (serverKey != null) {
                try {
                    serverKey.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
