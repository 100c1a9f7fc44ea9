/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file is its HTTP side: the app's own protocol as the app implements it
 * (com.smart.framework.network.*). security/getSecretKey issues a secret and a key id; every other
 * call is a POST whose body is the AES(secret) of the JSON params, with the key id in the header
 * "key"; replies are {code,msg,t,data}, AES(secret) encrypted (200 success, 201 log in again, 103
 * fetch a new key). Endpoints are added to a dispatch table by the other files of the stand-in.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Http {
    static final String BASE = "/ezlife/";
    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** One endpoint: reads the call's params and gives the reply. */
    interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** The decrypted request: params as the app sent them, and the account its appToken belongs to (or null). */
    static final class Call {
        final String path;
        final JsonObject params;
        final String account;

        Call(String path, JsonObject params, String account) {
            this.path = path;
            this.params = params;
            this.account = account;
        }

        String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** The reply body before encryption; data is left out when null. */
    static final class Reply {
        final int code;
        final String msg;
        final long t = System.currentTimeMillis() / 1000;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static Reply ok(Object data) {
        return new Reply(200, "success", data);
    }

    static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static final Set<String> OPEN = ConcurrentHashMap.newKeySet();
    /** key id -> secret, as handed out by security/getSecretKey. */
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static HttpServer server;
    /** While set, every call is answered 503, as a server under maintenance answers. */
    static volatile boolean unavailable;

    /** Adds an endpoint; one that needs a login answers 201 to an unknown or logged-out appToken. */
    static void add(String path, boolean needsLogin, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
        if (!needsLogin) {
            OPEN.add(path);
        }
    }

    static void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, Http::exchange);
        server.createContext("/yms/", Profiles::get);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-cloud-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        SECRETS.clear();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        if (unavailable) {
            log(path + " 503 (maintenance)");
            send(ex, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] png = Devices.icon(path);
                if (png == null) {
                    Profiles.get(ex);
                } else {
                    send(ex, 200, "image/png", png);
                }
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if ("security/getSecretKey".equals(path)) {
                String keyId = randomString(12);
                String secret = randomString(16);
                SECRETS.put(keyId, secret);
                log(path + " 200 (key " + keyId + ")");
                Map<String, String> data = Map.of("secretKey", secret, "key", keyId);
                sendText(ex, GSON.toJson(ok(data)));
                return;
            }
            String keyId = ex.getRequestHeaders().getFirst("key");
            String secret = keyId == null ? null : SECRETS.get(keyId);
            String json = secret == null ? null : decrypt(body, secret);
            if (json == null) {
                // Plain text: the app cannot decrypt it, falls back to the raw body, fetches a new key and retries.
                log(path + " 103 (unknown key " + keyId + ")");
                sendText(ex, GSON.toJson(fail(103, "Secret key expired")));
                return;
            }
            JsonObject params = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
            JsonElement token = params.get("appToken");
            String account = token == null || token.isJsonNull() ? null : Accounts.accountOf(token.getAsString());
            Endpoint endpoint = ENDPOINTS.get(path);
            Reply reply;
            if (endpoint == null) {
                reply = fail(404, "Unknown request " + path);
            } else if (account == null && !OPEN.contains(path)) {
                reply = fail(201, "Please log in again");
            } else {
                try {
                    reply = endpoint.handle(new Call(path, params, account));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = fail(500, "Server error");
                }
            }
            log(path + " " + reply.code + (account != null ? " (" + account + ")" : "")
                    + (reply.code != 200 && reply.msg != null ? " " + reply.msg : ""));
            sendText(ex, encrypt(GSON.toJson(reply), secret));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void log(String line) {
        System.out.println("[cloud] " + line);
    }

    static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    static String randomDigits(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }

    /** AES/ECB/PKCS5Padding with the key string's UTF-8 bytes, Base64 without line breaks (as the app's AesCipher). */
    static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of encrypt; null when the text is no cipher text of this key. */
    static String decrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
