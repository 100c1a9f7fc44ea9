/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file is its MQTT side: a Moquette broker on 127.0.0.1 (in memory, no
 * websocket, no telemetry) that admits the user names and passwords the cloud hands out
 * (mqtt/getServer for the app, one per simulated device), and the cloud's own Paho client, which
 * hears every mtopic/<type>/<deviceID>/up message and can publish commands to the devices.
 */
package standin.cloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class Broker {
    /** user name -> password admitted by the broker. */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    static Server server;
    private static MqttClient cloud;
    private static String host;

    static void install() {
        Http.add("mqtt/getServer", true, Broker::getServer);
    }

    static void start(int port) throws IOException, MqttException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        File dataPath = Files.createTempDirectory("standin-cloud-mqtt").toFile();
        dataPath.deleteOnExit();
        p.setProperty("data_path", dataPath.toString());
        server = new Server();
        server.startServer(new MemoryConfig(p), Collections.emptyList(), null,
                (clientId, user, pwd) -> user != null && pwd != null
                        && new String(pwd, StandardCharsets.UTF_8).equals(USERS.get(user)), null);
        host = "127.0.0.1:" + port;

        String cloudPwd = Http.randomString(16);
        allow("cloud", cloudPwd);
        cloud = new MqttClient(uri(), "standin-cloud", new MemoryPersistence());
        cloud.connect(options("cloud", cloudPwd));
        cloud.subscribe("mtopic/+/+/up", 1, (topic, message) -> {
            try {
                Devices.onUp(topic.split("/")[2], new String(message.getPayload(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                // A message the cloud cannot read is dropped; an exception here would cut the client off.
                e.printStackTrace();
            }
        });
    }

    static void stop() {
        try {
            if (cloud != null) {
                cloud.disconnect();
                cloud.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        cloud = null;
        if (server != null) {
            server.stopServer();
            server = null;
        }
        USERS.clear();
    }

    static void allow(String user, String pwd) {
        USERS.put(user, pwd);
    }

    static String uri() {
        return "tcp://" + host;
    }

    static MqttConnectOptions options(String user, String pwd) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(user);
        options.setPassword(pwd.toCharArray());
        options.setCleanSession(true);
        options.setKeepAliveInterval(60);
        return options;
    }

    /** Sends a payload (already encrypted with the device key) as the cloud, e.g. a stored command falling due. */
    static void publish(String topic, String payload) throws MqttException {
        cloud.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** uname/pwd for the account's app, and host as SimpleMqttService builds its URI from it: tcp://<host>. */
    private static Http.Reply getServer(Http.Call call) {
        String user = "app-" + Accounts.user(call.account).userId;
        String pwd = USERS.computeIfAbsent(user, u -> Http.randomString(16));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uname", user);
        data.put("host", host);
        data.put("pwd", pwd);
        return Http.ok(data);
    }
}
