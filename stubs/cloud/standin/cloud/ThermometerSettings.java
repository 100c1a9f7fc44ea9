/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file holds what the thermometer's settings screens call: the device's
 * config (device/setDeviceConfig; device/queryDevice returns it), which the simulated thermometer
 * follows (when it reports; its thresholds raise the alarms of Messages), clearing its recorded readings
 * and config (device/clearData), and its alarm contacts (device/*ShareDeviceContact*): at most two, each added
 * with a verification code printed on the console unless it is the owner's own account.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThermometerSettings {
    private static final int MAX_CONTACTS = 2;
    /** A device without a config follows the app's default one (DeviceBean.getConfig). */
    private static final int DEFAULT_REPORT_MINUTES = 5;
    /** The changes of temperature (°C) and humidity (%) reported at once: tSet[0] and hSet[0] of a config. */
    private static final double DEFAULT_T_CHANGE = 0.5;
    private static final double DEFAULT_H_CHANGE = 5;

    /** An alarm contact: an e-mail address or areaCode + number, and whether it receives the alarms. */
    static final class Contact {
        final String contact;
        volatile int receiveAlarm = 1;

        Contact(String contact) {
            this.contact = contact;
        }
    }

    /** deviceID -> its contacts in the order added. */
    private static final Map<String, List<Contact>> CONTACTS = new ConcurrentHashMap<>();
    /** contact -> the last code sent to it. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private ThermometerSettings() {
    }

    static void install() {
        CONTACTS.clear();
        CODES.clear();
        Http.add("device/setDeviceConfig", true, ThermometerSettings::setDeviceConfig);
        Http.add("device/clearData", true, ThermometerSettings::clearData);
        Http.add("device/getShareDeviceContactVerifyCode", true, ThermometerSettings::sendCode);
        Http.add("device/addShareDeviceContact", true, ThermometerSettings::addContact);
        Http.add("device/removeShareDeviceContact", true, ThermometerSettings::removeContact);
        Http.add("device/getShareDeviceContactList", true, ThermometerSettings::contactList);
        Http.add("device/updateShareDeviceContact", true, ThermometerSettings::updateContact);
    }

    /** The last verification code sent to the contact (as the app sends it: e-mail, or areaCode + number), or null. */
    public static String contactCode(String contact) {
        return CODES.get(contact);
    }

    /** The device's config as the app saved it (JSON), or null while it has the default one. */
    public static String config(String deviceId) {
        JsonElement config = Devices.get(deviceId).config;
        return config == null ? null : config.toString();
    }

    /** The device goes back to the default config, as it came. */
    public static void resetConfig(String deviceId) {
        Devices.get(deviceId).config = null;
    }

    /**
     * Whether the thermometer reports a reading (time in seconds, temperature, humidity): when its report interval
     * has passed since the last one, the temperature or humidity has changed by the config's amount, or its alarms
     * are not those of the last reading the cloud heard (under the thresholds then).
     */
    static boolean reportDue(Devices.Device device, Map<String, Object> last, Map<String, Object> now) {
        if (last == null) {
            return true;
        }
        JsonElement minutes = device.config == null ? null : device.config.getAsJsonObject().get("statReportDuration");
        double t = number(now, "temperature");
        double h = number(now, "humidity");
        return number(now, "time") - number(last, "time") >= (minutes == null ? DEFAULT_REPORT_MINUTES : minutes.getAsInt()) * 60
                || Math.abs(t - number(last, "temperature")) >= change(device, "tSet", DEFAULT_T_CHANGE)
                || Math.abs(h - number(last, "humidity")) >= change(device, "hSet", DEFAULT_H_CHANGE)
                || !Messages.alarms(device, t, h).keySet().equals(Messages.ALARMS.getOrDefault(device.id, Collections.emptySet()));
    }

    private static double number(Map<String, Object> reading, String name) {
        return ((Number) reading.get(name)).doubleValue();
    }

    private static double change(Devices.Device device, String set, double otherwise) {
        return device.config == null ? otherwise : device.config.getAsJsonObject().getAsJsonArray(set).get(0).getAsDouble();
    }

    /** deviceID, deviceConfig {statReportDuration, tSet, hSet, receivePush, temperatureUnit}, temperatures in °C. */
    private static Http.Reply setDeviceConfig(Http.Call call) {
        Devices.Device device = Power.own(call);
        JsonElement config = call.params.get("deviceConfig");
        if (device == null || config == null || !config.isJsonObject() || !valid(config.getAsJsonObject())) {
            return Http.fail(400, "No such device or no valid config");
        }
        device.config = config;
        Http.log("device " + device.id + " config " + config);
        return Http.ok(null);
    }

    /** A report interval, and a low alarm below the high one for temperature and humidity. */
    private static boolean valid(JsonObject config) {
        for (String name : new String[]{"tSet", "hSet"}) {
            JsonElement set = config.get(name);
            if (set == null || !set.isJsonArray() || set.getAsJsonArray().size() != 3
                    || set.getAsJsonArray().get(1).getAsDouble() >= set.getAsJsonArray().get(2).getAsDouble()) {
                return false;
            }
        }
        return config.has("statReportDuration") && config.get("statReportDuration").getAsInt() > 0;
    }

    /** deviceID: the recorded readings go and the config goes back to the default; the contacts stay. */
    private static Http.Reply clearData(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        Thermometers.clear(device.id);
        device.config = null;
        Http.log("device " + device.id + " data cleared");
        return Http.ok(null);
    }

    /** account (e-mail, or areaCode + number), type (1 e-mail, 2 phone), areaCode. */
    private static Http.Reply sendCode(Http.Call call) {
        String contact = call.str("account");
        if (contact == null || contact.isEmpty()) {
            return Http.fail(400, "No contact");
        }
        String code = Http.randomDigits(6);
        CODES.put(contact, code);
        Http.log("verification code for alarm contact " + contact + ": " + code
                + " (sent by " + ("1".equals(call.str("type")) ? "e-mail" : "SMS") + ")");
        return Http.ok(null);
    }

    private static Contact find(List<Contact> contacts, String contact) {
        for (Contact c : contacts) {
            if (c.contact.equals(contact)) {
                return c;
            }
        }
        return null;
    }

    private static List<Contact> contacts(Devices.Device device) {
        return CONTACTS.computeIfAbsent(device.id, id -> new ArrayList<>());
    }

    /** deviceID, type, contact, code (none for the owner's own account). */
    private static Http.Reply addContact(Http.Call call) {
        Devices.Device device = Power.own(call);
        String contact = call.str("contact");
        if (device == null || contact == null || contact.isEmpty()) {
            return Http.fail(400, "No such device or no contact");
        }
        List<Contact> contacts = contacts(device);
        synchronized (contacts) {
            if (find(contacts, contact) != null) {
                return Http.fail(400, "Contact already added");
            }
            if (contacts.size() >= MAX_CONTACTS) {
                return Http.fail(400, "At most " + MAX_CONTACTS + " contacts");
            }
            if (!contact.equals(call.account) && (CODES.get(contact) == null || !CODES.get(contact).equals(call.str("code")))) {
                return Http.fail(105, "Wrong verification code");
            }
            CODES.remove(contact);
            contacts.add(new Contact(contact));
        }
        Http.log("alarm contact " + contact + " added to device " + device.id);
        return Http.ok(null);
    }

    /** deviceID, contact. */
    private static Http.Reply removeContact(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        List<Contact> contacts = contacts(device);
        synchronized (contacts) {
            if (!contacts.remove(find(contacts, call.str("contact")))) {
                return Http.fail(400, "No such contact");
            }
        }
        Http.log("alarm contact " + call.str("contact") + " removed from device " + device.id);
        return Http.ok(null);
    }

    /** deviceID: [{deviceID, contact, receiveAlarm}]. */
    private static Http.Reply contactList(Http.Call call) {
        Devices.Device device = Power.own(call);
        if (device == null) {
            return Http.fail(400, "No such device");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        List<Contact> contacts = contacts(device);
        synchronized (contacts) {
            for (Contact c : contacts) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("deviceID", device.id);
                bean.put("contact", c.contact);
                bean.put("receiveAlarm", c.receiveAlarm);
                list.add(bean);
            }
        }
        return Http.ok(list);
    }

    /** deviceID, contact, receiveAlarm (1 or 0). */
    private static Http.Reply updateContact(Http.Call call) {
        Devices.Device device = Power.own(call);
        Contact contact = device == null ? null : find(contacts(device), call.str("contact"));
        if (contact == null) {
            return Http.fail(400, "No such contact");
        }
        contact.receiveAlarm = "1".equals(call.str("receiveAlarm")) ? 1 : 0;
        Http.log("alarm contact " + contact.contact + " of device " + device.id + (contact.receiveAlarm == 1 ? " receives" : " does not receive") + " alarms");
        return Http.ok(null);
    }
}
