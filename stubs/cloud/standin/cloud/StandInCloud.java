/*
 * The stand-in cloud: a plain working replacement, on loopback, for the app's server (which is not
 * rebuilt here). It serves the app's HTTP API on http://127.0.0.1:18080/ezlife/ with the app's own
 * protocol, runs a Moquette MQTT broker on 127.0.0.1:18830 and simulated devices of the four types,
 * and keeps everything in memory. Codes and mails it would send are printed to its console.
 * A demo account (demo@example.com / demo123) has one device of each type.
 *
 * Run: java -cp <test classes and dependencies> standin.cloud.StandInCloud
 * Tests call the static methods below; their signatures use JDK types only, as the tests run in
 * another class loader. System properties standin.cloud.httpPort / standin.cloud.mqttPort change
 * the ports.
 */
package standin.cloud;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInCloud {
    public static final int HTTP_PORT = Integer.getInteger("standin.cloud.httpPort", 18080);
    public static final int MQTT_PORT = Integer.getInteger("standin.cloud.mqttPort", 18830);

    private static boolean running;
    private static volatile String newestVersion;
    private static volatile String newestDownloadUrl;

    private StandInCloud() {
    }

    /**
     * Starts the HTTP API, the broker and the demo account's devices; does nothing when already running. A start
     * that fails (a busy machine can drop a first MQTT connection) is tried again, three times in all.
     */
    public static synchronized void start() {
        for (int attempt = 1; !running; attempt++) {
            try {
                startOnce();
            } catch (IllegalStateException e) {
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    private static void startOnce() {
        try {
            Http.add("security/checkAppUpgrade", false, StandInCloud::checkAppUpgrade);
            Accounts.install();
            Devices.install();
            Profiles.install();
            Thermometers.install();
            Messages.install();
            SmsStore.install();
            DeviceManage.install();
            ThermometerSettings.install();
            Broker.install();
            Broker.start(MQTT_PORT);
            SimDevice.startAll();
            Accounts.seedDemo();
            running = true;
            for (String type : Devices.TYPES) {
                bindNewDevice(Accounts.DEMO_ACCOUNT, type);
            }
            Power.install();
            Provisioning.install();
            Schedules.install();
            Http.start(HTTP_PORT);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in cloud did not start", e);
        }
        Http.log("up: http://127.0.0.1:" + HTTP_PORT + Http.BASE + ", mqtt tcp://127.0.0.1:" + MQTT_PORT
                + ", demo account " + Accounts.DEMO_ACCOUNT + " / " + Accounts.DEMO_PASSWORD);
    }

    /** Stops everything and forgets all state. */
    public static synchronized void stop() {
        Http.stop();
        SimDevice.stopAll();
        Broker.stop();
        Devices.reset();
        Accounts.reset();
        newestVersion = null;
        newestDownloadUrl = null;
        running = false;
    }

    /** The last verification code sent to the account (as the app sends it: e-mail, or areaCode + number), or null. */
    public static String verificationCode(String account) {
        return Accounts.verificationCode(account);
    }

    /** The account's device ids in the order device/queryDevice lists them. */
    public static List<String> deviceIds(String account) {
        return Devices.idsOf(account);
    }

    /** A copy of the simulated device's current state (the map it reports), or null for an unknown id. */
    public static Map<String, Object> deviceState(String deviceId) {
        SimDevice device = SimDevice.get(deviceId);
        return device == null ? null : device.state();
    }

    /** Takes a simulated device off the broker (it answers nothing) or brings it back. */
    public static void setDeviceOnline(String deviceId, boolean online) {
        SimDevice device = SimDevice.get(deviceId);
        if (device == null) {
            throw new IllegalArgumentException("unknown device " + deviceId);
        }
        try {
            device.setOnline(online);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Http.log("device " + deviceId + (online ? " online" : " offline"));
    }

    /**
     * Cuts a simulated device's power or gives it back: without power it stays on the broker (whose keep-alive has
     * not yet run out) but answers and reports nothing.
     */
    public static void setDevicePowered(String deviceId, boolean powered) {
        SimDevice device = SimDevice.get(deviceId);
        if (device == null) {
            throw new IllegalArgumentException("unknown device " + deviceId);
        }
        device.powered = powered;
        Http.log("device " + deviceId + (powered ? " powered" : " without power"));
    }

    /** Creates a device of the type (plug_yt1, light_yt1, fragrance_lamp_yt1, thermometer_yt1), binds it to the account, brings it online. */
    public static synchronized String bindNewDevice(String account, String type) {
        if (!running) {
            throw new IllegalStateException("stand-in cloud not started");
        }
        Devices.Device device = Devices.bind(account, type);
        try {
            SimDevice.create(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Http.log("device " + device.id + " (" + type + ") bound to " + account);
        return device.id;
    }

    /** While on, the HTTP API answers every call 503 Service Unavailable, as a server under maintenance does. */
    public static void setUnderMaintenance(boolean on) {
        Http.unavailable = on;
        Http.log("maintenance " + (on ? "on" : "off"));
    }

    /** From now on security/checkAppUpgrade offers this version to apps with an older one. */
    public static void setNewestAppVersion(String vn, String downloadUrl) {
        newestVersion = vn;
        newestDownloadUrl = downloadUrl;
        Http.log("newest app version " + vn + " at " + downloadUrl);
    }

    /** vn, platform: no data unless a newer version was set. */
    private static Http.Reply checkAppUpgrade(Http.Call call) {
        String vn = newestVersion;
        if (vn == null || compareVersions(vn, call.str("vn")) <= 0) {
            return Http.ok(null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vn", vn);
        data.put("updateDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        data.put("size", Profiles.apk("app/" + vn + ".apk").length);
        data.put("desc", "Version " + vn);
        data.put("downloadUrl", newestDownloadUrl);
        data.put("forceFlag", false);
        return Http.ok(data);
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Starts the cloud and reads commands: upgrade <vn> [url], bind <account> <type>,
     * online|offline <deviceId>, devices <account>, firmware <deviceId> <vn> (newer firmware offered), quit.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("commands: upgrade <vn> [url] | bind <account> <type> | online <id> | offline <id> | devices <account> | firmware <id> <vn> | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "upgrade":
                        setNewestAppVersion(w[1], w.length > 2 ? w[2] : "http://127.0.0.1:" + HTTP_PORT + Http.BASE + "app/" + w[1] + ".apk");
                        break;
                    case "bind":
                        bindNewDevice(w[1], w[2]);
                        break;
                    case "online":
                    case "offline":
                        setDeviceOnline(w[1], "online".equals(w[0]));
                        break;
                    case "devices":
                        for (String id : deviceIds(w[1])) {
                            System.out.println(id + " " + Devices.get(id).type + " " + deviceState(id));
                        }
                        break;
                    case "firmware":
                        DeviceManage.offerFirmware(w[1], w[2]);
                        break;
                    case "quit":
                        stop();
                        System.exit(0);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
        }
        // Without a console (stdin closed) it keeps serving until the process is ended.
        Thread.currentThread().join();
    }
}
