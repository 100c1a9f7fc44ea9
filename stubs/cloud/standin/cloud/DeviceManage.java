/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file holds what the device settings and device info screens call:
 * renaming (device/updateAlias), the firmware each device runs and the newer firmware offered for
 * it (only when the console or a test offers one), the upgrade over HTTP (device/upgradeFirmware;
 * over MQTT the simulated device installs it on Req.UpgradeFirmware), restoring (the device's
 * settings and recorded data go) and removing a device from its account (device/unBindDevice).
 * A test may slow a simulated device's answers, which the network check grades.
 */
package standin.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceManage {
    static final String FIRST_FIRMWARE = "1.0.0";

    /** deviceID -> the firmware it runs, when not the first one. */
    private static final Map<String, String> FIRMWARE = new ConcurrentHashMap<>();
    /** deviceID -> the newer firmware offered for it. */
    private static final Map<String, String> OFFERED = new ConcurrentHashMap<>();

    private DeviceManage() {
    }

    static void install() {
        FIRMWARE.clear();
        OFFERED.clear();
        Http.add("device/updateAlias", true, DeviceManage::updateAlias);
        Http.add("device/checkFirmwareUpgrade", true, DeviceManage::checkFirmwareUpgrade);
        Http.add("device/userCheckFirmwareUpgrade", true, DeviceManage::userCheckFirmwareUpgrade);
        Http.add("device/upgradeFirmware", true, DeviceManage::upgradeFirmware);
        Http.add("device/restore", true, DeviceManage::restore);
        Http.add("device/unBindDevice", true, DeviceManage::unBindDevice);
    }

    /** From now on the device is offered this firmware (until it installs it). */
    public static void offerFirmware(String deviceId, String vn) {
        if (Devices.get(deviceId) == null) {
            throw new IllegalArgumentException("unknown device " + deviceId);
        }
        OFFERED.put(deviceId, vn);
        Http.log("firmware " + vn + " offered to device " + deviceId);
    }

    /** From now on the device answers the app's commands after this many ms (its network check grades it). */
    public static void setLatency(String deviceId, long millis) {
        SimDevice.get(deviceId).latency = millis;
        Http.log("device " + deviceId + " answers after " + millis + " ms");
    }

    /** The firmware the device runs. */
    public static String firmware(String deviceId) {
        return FIRMWARE.getOrDefault(deviceId, FIRST_FIRMWARE);
    }

    /** The device installs the firmware offered to it, if any; gives the firmware it then runs. */
    static String upgrade(String deviceId) {
        String vn = OFFERED.remove(deviceId);
        if (vn != null) {
            FIRMWARE.put(deviceId, vn);
            Http.log("device " + deviceId + " installed firmware " + vn);
        }
        return firmware(deviceId);
    }

    /** deviceID, alias. */
    private static Http.Reply updateAlias(Http.Call call) {
        Devices.Device device = Power.own(call);
        String alias = call.str("alias");
        if (device == null || alias == null || alias.trim().isEmpty()) {
            return Http.fail(400, "No such device or no name");
        }
        device.alias = alias;
        Http.log("device " + device.id + " renamed " + alias);
        return Http.ok(null);
    }

    /** deviceID: the message says whether newer firmware is offered. */
    private static Http.Reply checkFirmwareUpgrade(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        String vn = OFFERED.get(device.id);
        return new Http.Reply(200, vn == null ? "Firmware " + firmware(device.id) + " is the newest"
                : "Firmware " + vn + " is available", null);
    }

    /** deviceID: FirmwareResponse's data, newVer empty when nothing newer is offered. */
    private static Http.Reply userCheckFirmwareUpgrade(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        String vn = OFFERED.get(device.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("oldVer", firmware(device.id));
        data.put("newVer", vn == null ? "" : vn);
        if (vn != null) {
            data.put("updateDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            data.put("size", 524288);
            data.put("desc", "Firmware " + vn);
        }
        return Http.ok(data);
    }

    /** deviceID: a device that upgrades over HTTP (the thermometer) gets the offered firmware. */
    private static Http.Reply upgradeFirmware(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null || !OFFERED.containsKey(device.id)) {
            return Http.fail(400, "No newer firmware");
        }
        upgrade(device.id);
        return Http.ok(null);
    }

    /** deviceID: the device's settings, statistics and countdown go. */
    private static Http.Reply restore(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        device.config = null;
        Power.forget(device.id);
        Http.log("device " + device.id + " restored");
        return Http.ok(null);
    }

    /** deviceID: the device leaves the account and goes offline. */
    private static Http.Reply unBindDevice(Http.Call call) throws Exception {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        Power.forget(device.id);
        Devices.remove(device);
        SimDevice sim = SimDevice.get(device.id);
        if (sim != null) {
            sim.setOnline(false);
        }
        Http.log("device " + device.id + " unbound from " + call.account);
        return Http.ok(null);
    }
}
