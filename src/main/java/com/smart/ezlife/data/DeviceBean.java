/*
 * Models one device entry as parsed from JSON: identity, naming, icons, localized texts, a config
 * and a list of operations. The raw operation JSON in operations is turned once into typed
 * DeviceOperation objects by buildOperations, which then drops the raw array. initStatus builds
 * the operations and then feeds them the state reported in upMsg. getPowerOperation, getPowerState
 * and setCmds walk the built list, so buildOperations or setOpers must run first; otherwise opers
 * is null and the loop throws NullPointerException. getConfig lazily fills in a default
 * DeviceConfig, and getSubscriptionTopic builds the MQTT topic from device and deviceID.
 */
package com.smart.ezlife.data;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.smart.ezlife.device.model.BrightnessOption;
import com.smart.ezlife.device.model.ColorOperation;
import com.smart.ezlife.device.model.ColorTemperatureOperation;
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.device.model.EmptyOperation;
import com.smart.ezlife.device.model.I18nLangBean;
import com.smart.ezlife.device.model.NoopOperation;
import com.smart.ezlife.device.model.NullOperation;
import com.smart.ezlife.device.model.PowerLevelOperation;
import com.smart.ezlife.device.model.PowerOperation;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.LocaleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceBean implements Serializable, Cloneable {

    private static final long serialVersionUID = 1354634678793211251L;

    public final static String DEVICE_TYPE_LIGHT = "light_yt1";

    public final static String DEVICE_TYPE_PLUG = "plug_yt1";

    public final static String DEVICE_TYPE_THERMOMETER = "thermometer_yt1";

    public final static String DEVICE_TYPE_FRAGRANCE_LAMP = "fragrance_lamp_yt1";

    private String deviceID;
    private int isOnline;
    private String name;
    private String bindTime;

    private String alias;
    private String device;
    private String deviceKey;
    private String upMsg;
    private String timeZone;

    /**
     * 设备型号
     */
    private String model;
    /**
     * 设备描述
     */
    private String msg;
    /**
     * 版本号
     */
    private String version;
    /**
     * header icon
     */
    private String icon;
    /**
     * icon for device adding item
     */
    private String addIcon;

    /**
     * 开关机操作的id
     */
    private int powerOpId;


    /**
     * Keyed by language code; getI18NName and getI18NMsg look it up with a lower-cased language,
     * so only lower-case keys can match.
     */
    private HashMap<String, I18nLangBean> i18n;

    private DeviceConfig config;


    private DeviceReportInfo reportDeviceInfo;


    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUpMsg(String upMsg) {
        this.upMsg = upMsg;
    }

    public String getUpMsg() {
        return upMsg;
    }

    /**
     * Matches getId() against powerOpId and skips null entries, which buildOperation leaves for
     * unknown types. Returns null when nothing matches. For example, with powerOpId 3 it returns
     * the first built operation whose id is 3.
     */
    public DeviceOperation getPowerOperation() {
        for (DeviceOperation op : getOpers()) {
            if (op != null && op.getId() == powerOpId) {
                return op;
            }
        }
        return null;
    }


    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setI18n(HashMap<String, I18nLangBean> i18n) {
        this.i18n = i18n;
    }


    public String getBindTime() {
        return bindTime;
    }

    public HashMap<String, I18nLangBean> getI18n() {
        return i18n;
    }


    //返回设备本地化名称
    public String getI18NName() {
        //返回当前国际化语言
        String currentLanguage = LocaleUtil.getLanguage();
        // Falls back to the plain name when there is no i18n map, no current language, or no entry
        // for that language.
        if (i18n != null && currentLanguage != null) {
            //获取当前语言项
            I18nLangBean bean = i18n.get(currentLanguage.toLowerCase());
            if (bean != null) {
                return bean.getName();
            }
        }
        return name;
    }

    //返回设备本地化描述
    public String getI18NMsg() {
        //返回当前国际化语言
        String currentLanguage = LocaleUtil.getLanguage();
        // Uses the same lookup as getI18NName but falls back to msg instead of name.
        if (i18n != null && currentLanguage != null) {
            //获取当前语言项
            I18nLangBean bean = i18n.get(currentLanguage.toLowerCase());
            if (bean != null) {
                return bean.getMsg();
            }
        }
        return msg;
    }


    public JsonArray getOperations() {
        return operations;
    }

    public int getPowerOpId() {
        return powerOpId;
    }

    public void setPowerOpId(int powerOpId) {
        this.powerOpId = powerOpId;
    }



    /**
     * Raw operation array from JSON. buildOperations consumes it and sets it to null, so
     * getOperations returns null after the list has been built.
     */
    private JsonArray operations;

    private HashMap<String, Object> extra;

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }

    public String getDeviceID() {
        return deviceID;
    }


    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDevice() {
        return device;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }


    public void setDevice(String device) {
        this.device = device;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Never returns null: a missing addIcon reads as an empty string.
     */
    public String getAddIcon() {
        return addIcon == null ? "" : addIcon;
    }

    public void setAddIcon(String addIcon) {
        this.addIcon = addIcon;
    }

    public void setOperations(JsonArray operations) {
        this.operations = operations;
    }


    // 实际有效的operation list

    private List<DeviceOperation> opers;

    /**
     * Null until buildOperations or setOpers runs. A copy restored by Java serialization keeps the
     * built list.
     */
    public List<DeviceOperation> getOpers() {
        return opers;
    }


    public void setOpers(List<DeviceOperation> opers) {
        this.opers = opers;
    }

    public DeviceReportInfo getReportDeviceInfo() {
        return reportDeviceInfo;
    }

    public void setReportDeviceInfo(DeviceReportInfo reportDeviceInfo) {
        this.reportDeviceInfo = reportDeviceInfo;
    }

    /**
     * Passes the same command map to every non-null built operation; opers must already be built.
     */
    public void setCmds(Map<String, Object> commands) {
        for (DeviceOperation op : opers) {
            if (op != null)
                op.setCmd(commands);
        }
    }


    /**
     * Returns the value of the first PowerOperation in the built list, cast to Integer, or null if
     * the list holds none. A value that is not an Integer throws ClassCastException.
     */
    public Integer getPowerState() {

        for (DeviceOperation op : opers) {
            if (op instanceof PowerOperation) {
                return (Integer) op.getValue();
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "DeviceBean{" +
                "deviceID='" + deviceID + '\'' +
                ", isOnline=" + isOnline +
                ", name='" + name + '\'' +
                ", bindTime='" + bindTime + '\'' +
                ", alias='" + alias + '\'' +
                ", device='" + device + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", upMsg='" + upMsg + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", model='" + model + '\'' +
                ", msg='" + msg + '\'' +
                ", version='" + version + '\'' +
                ", icon='" + icon + '\'' +
                ", addIcon='" + addIcon + '\'' +
                ", powerOpId=" + powerOpId +
                ", i18n=" + i18n +
                ", config=" + config +
                ", reportDeviceInfo=" + reportDeviceInfo +
                ", operations=" + operations +
                ", extra=" + extra +
                ", opers=" + opers +
                '}';
    }

    /**
     * Runs its work only once. When opers already exists, later calls return at once, even if
     * setOperations supplied a new array since.
     */
    public void buildOperations() {

        if (opers != null) {
            return;
        }

        // A null operations array yields an empty list, not null.
        opers = new ArrayList<>();
        if (null != operations) {
            for (JsonElement item : operations) {
                // Each element must be a JSON object, or getAsJsonObject throws.
                JsonObject node = item.getAsJsonObject();
                DeviceOperation operation = buildOperation(node);
                // Nulls for unknown types are still added, so list positions match the JSON array
                // and readers must skip nulls.
                opers.add(operation);
            }
        }
        // Clearing the raw array leaves the typed list as the only copy of the operations.
        operations = null;
    }

    /**
     * Chooses the DeviceOperation subclass from the "type" string and lets JsonUtil map the node
     * onto it. For example, {"type":"brightness",...} becomes a BrightnessOption. An unlisted type
     * returns null. A node without "type" throws, because Gson's get returns null for a missing
     * member.
     */
    private DeviceOperation buildOperation(JsonObject item) {
        DeviceOperation operation = null;

        String type = item.get("type").getAsString();

        switch (type) {
            case "power":
                operation = JsonUtil.fromJsonNode(item, PowerOperation.class);
                break;
            case "colorTemperature":
                operation = JsonUtil.fromJsonNode(item, ColorTemperatureOperation.class);
                break;
            case "brightness":
                operation = JsonUtil.fromJsonNode(item, BrightnessOption.class);
                break;
            case "color":
                operation = JsonUtil.fromJsonNode(item, ColorOperation.class);
                break;
            case "schedule":
                operation = JsonUtil.fromJsonNode(item, NullOperation.class);
                break;
            case "timer":
                operation = JsonUtil.fromJsonNode(item, NoopOperation.class);

                break;
            case "statistics":
                operation = JsonUtil.fromJsonNode(item, EmptyOperation.class);
                break;
            case "powerLevel":
                operation = JsonUtil.fromJsonNode(item,PowerLevelOperation.class);
                break;
        }

        return operation;
    }

    //返回手动拼装的全局默认config
    public DeviceConfig getConfig() {
        //判断config是否为空
        if (config == null) {
            // Built once and cached in the field, so later edits to the returned object stay on
            // this bean.
            config = new DeviceConfig();
            // Defaults: receivePush 1, statReportDuration 5, temperatureUnit 0.
            config.setReceivePush(1);

            config.setStatReportDuration(5);

            // Lists follow DeviceConfig's step, min, max order: tSet gets step 0.5, min -40, max
            // 120, and hSet gets step 5, min 0, max 100.
            List<Float> tSet = new ArrayList<>();
            tSet.add(0.5f);
            tSet.add(-40f);
            tSet.add(120f);
            List<Float> hSet = new ArrayList<>();
            hSet.add(5f);
            hSet.add(0f);
            hSet.add(100f);


            config.settSet(tSet);
            config.sethSet(hSet);
            config.setTemperatureUnit(0);
        }

        return config;
    }

    public void setConfig(DeviceConfig config) {
        this.config = config;
    }


    /**
     * Builds the operations first, because the loop below walks opers. An empty upMsg, or a parse
     * that yields null, leaves the operations as built from JSON.
     */
    public void initStatus() {
        buildOperations();
        if (TextUtils.isEmpty(upMsg)) return;

        // The field is overwritten with what extractJsonObject returns, so a later call parses
        // that text and not the original.
        upMsg = JsonUtil.extractJsonObject(upMsg);
        MqttDataBean mqttDataBean = JsonUtil.fromJson(upMsg, MqttDataBean.class);
        if (mqttDataBean==null) return;
        for (DeviceOperation op : opers) {
            if (op != null) {
                // Every non-null operation receives the same reported map.
                op.setCmd(mqttDataBean.getReported());
            }
        }
    }

    //返回mqtt消息消息订阅的地址
    public String getSubscriptionTopic() {

        if (!TextUtils.isEmpty(device) && !TextUtils.isEmpty(deviceID)) {
            // For example, device "plug_yt1" and deviceID "abc" give "mtopic/plug_yt1/abc/up". If
            // either value is empty or null, the result is the empty string.
            return String.format("mtopic/%s/%s/up", device, deviceID);
        } else {
            return "";
        }
    }


}
