/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here) and, in this file, for a new device in pairing mode. The device answers the
 * ESPTouch stand-in's datagram {"ssid","bssid","password"} on 127.0.0.1:7001 as the real library
 * expects (11 bytes: length of SSID plus password, its BSSID, its IPv4 address). To the app that
 * then connects to 127.0.0.1:7003 it hands its configToken twice, as the app's EspConnectPresenter
 * expects: on that socket as {"cmd":"bindAppReq","configToken"} (reading the app's bindAppRsp), then
 * as Req.bindApp on the MQTT bind topic mtopic/<md5(ssid+password)>/<phone id>/up that the app
 * subscribed (hearing its Rsp.bindApp); both with the fixed key the app names. device/bindDevice (deviceType, configToken)
 * binds a new simulated device of that type to the account; it then answers like the others.
 */
package standin.cloud;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Provisioning {
    /** The key the app encrypts and decrypts every bind message with, for any device. */
    private static final String BIND_KEY = "YOUR_16B_AES_KEY";
    private static final Pattern BIND_TOPIC = Pattern.compile("mtopic/([0-9a-f]{32})/[^/]+/(up|down)");

    /** The new device: the Wi-Fi it was given, its BSSID and the configToken it hands the app. */
    private static final class NewDevice {
        final String ssid;
        final String password;
        final String hash;
        final String token = Http.randomString(16);
        final byte[] bssid = Http.randomString(6).getBytes(StandardCharsets.ISO_8859_1);

        NewDevice(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            this.hash = Accounts.md5(ssid + password);
        }
    }

    private static volatile boolean pairing = true;
    private static volatile NewDevice waiting;
    /** md5(ssid+password) -> the bind topic the app subscribed. */
    private static final Map<String, String> BIND_TOPICS = new ConcurrentHashMap<>();
    /** configToken -> the id of the device bound with it. */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();
    private static boolean listening;

    private Provisioning() {
    }

    /** A new device waits in pairing mode (the default) or none is there for the app to find. */
    public static void setPairing(boolean on) {
        pairing = on;
        Http.log(on ? "a new device waits in pairing mode" : "no new device in pairing mode");
    }

    static void install() {
        Http.add("device/bindDevice", true, Provisioning::bindDevice);
        BOUND.clear();
        Broker.server.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin-provisioning";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                Matcher m = BIND_TOPIC.matcher(msg.getTopicFilter());
                if (m.matches() && "up".equals(m.group(2))) {
                    BIND_TOPICS.put(m.group(1), msg.getTopicFilter());
                }
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                BIND_TOPICS.values().remove(msg.getTopicFilter());
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                Matcher m = BIND_TOPIC.matcher(msg.getTopicName());
                if (m.matches() && "down".equals(m.group(2))) {
                    Http.log("new device heard " + Http.decrypt(msg.getPayload().toString(StandardCharsets.UTF_8), BIND_KEY));
                }
            }
        });
        // The ports are the app's own and fixed: opened once, they stay open for the JVM.
        if (listening) {
            return;
        }
        try {
            DatagramSocket udp = new DatagramSocket(7001, InetAddress.getLoopbackAddress());
            ServerSocket tcp = new ServerSocket(7003, 5, InetAddress.getLoopbackAddress());
            daemon(() -> answerEspTouch(udp));
            daemon(() -> {
                while (true) {
                    Socket socket = tcp.accept();
                    daemon(() -> handOverToken(socket));
                }
            });
            listening = true;
        } catch (IOException e) {
            Http.log("no new device: ports 7001/7003 are taken (" + e.getMessage() + ")");
        }
    }

    private interface Loop {
        void run() throws Exception;
    }

    private static void daemon(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "standin-cloud-new-device");
        t.setDaemon(true);
        t.start();
    }

    /** Takes the Wi-Fi from each datagram and answers it; a device that was bound leaves pairing mode. */
    private static void answerEspTouch(DatagramSocket udp) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.receive(packet);
            if (!pairing) {
                continue;
            }
            Map<?, ?> config = Http.GSON.fromJson(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8), Map.class);
            String ssid = (String) config.get("ssid");
            String password = (String) config.get("password");
            if (ssid == null || password == null) {
                continue;
            }
            NewDevice device;
            synchronized (Provisioning.class) {
                device = waiting;
                if (device == null || !device.ssid.equals(ssid) || !device.password.equals(password)) {
                    device = new NewDevice(ssid, password);
                    waiting = device;
                    Http.log("new device got Wi-Fi " + ssid + ", configToken " + device.token);
                }
            }
            byte[] answer = ByteBuffer.allocate(11)
                    .put((byte) (ssid + password).getBytes(StandardCharsets.UTF_8).length)
                    .put(device.bssid)
                    .put(InetAddress.getLoopbackAddress().getAddress())
                    .array();
            udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
        }
    }

    /** Sends Req.bindApp, if the app listens on the bind topic of the device's Wi-Fi. */
    private static void tell(NewDevice device) {
        String topic = BIND_TOPICS.get(device.hash);
        if (topic == null) {
            return;
        }
        Map<String, Object> reported = new LinkedHashMap<>();
        reported.put("ssid", device.ssid);
        reported.put("configToken", device.token);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("cmd", "Req.bindApp");
        message.put("msgId", Http.randomString(12));
        message.put("t", System.currentTimeMillis() / 1000);
        message.put("ver", "1.0");
        message.put("reported", reported);
        try {
            Broker.publish(topic, Http.encrypt(Http.GSON.toJson(message), BIND_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The app that connects gets bindAppReq, then Req.bindApp; the device waits for its bindAppRsp, then closes. */
    private static void handOverToken(Socket socket) throws IOException {
        try (Socket s = socket) {
            NewDevice device = waiting;
            if (device == null) {
                return;
            }
            String request = "{\"cmd\":\"bindAppReq\",\"configToken\":\"" + device.token + "\"}";
            s.getOutputStream().write(Http.encrypt(request, BIND_KEY).getBytes(StandardCharsets.UTF_8));
            tell(device);
            s.setSoTimeout(60000);
            byte[] buffer = new byte[4096];
            InputStream in = s.getInputStream();
            int count = in.read(buffer);
            if (count > 0) {
                Http.log("new device heard " + Http.decrypt(new String(buffer, 0, count, StandardCharsets.UTF_8).trim(), BIND_KEY));
            }
        }
    }

    /** deviceType, configToken: binds a new device of the type; the same token again gives the same device. */
    private static synchronized Http.Reply bindDevice(Http.Call call) {
        String type = call.str("deviceType");
        String token = call.str("configToken");
        String id = token == null ? null : BOUND.get(token);
        if (id == null) {
            NewDevice device = waiting;
            if (device == null || !device.token.equals(token)) {
                return Http.fail(400, "Unknown configToken");
            }
            if (!Devices.TYPES.contains(type)) {
                return Http.fail(400, "Unknown device type");
            }
            id = StandInCloud.bindNewDevice(call.account, type);
            BOUND.put(token, id);
            waiting = null;
        } else if (!Devices.get(id).owner.equals(call.account)) {
            return Http.fail(400, "Device bound to another account");
        }
        return Http.ok(id);
    }
}
