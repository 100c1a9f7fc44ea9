/*
 * Base for a device control: it holds display metadata (type, name, description, icons, id and
 * per-language names) and leaves four hooks to subclasses. getValue and setValue hold the
 * control's current state. getCmd turns that state into a command map, and setCmd reads state back
 * from one. getI18NName picks a localized name for the current language and falls back to name.
 */
package com.smart.ezlife.device.model;

import com.smart.framework.util.LocaleUtil;

import java.io.Serializable;
import java.util.Map;

public abstract class DeviceOperation implements Serializable {
    /**
     * Values for type; TYPE_COLOR equals ColorOperation's default command key "color".
     */
    public static final String TYPE_POWER = "power";
    public static final String TYPE_BRIGHTNESS = "brightness";
    public static final String TYPE_TEMPERATURE = "colorTemperature";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_SCHEDULE = "schedule";
    public static final String TYPE_STATISTICS = "statistics";
    public static final String TYPE_POWER_LEVEL = "powerLevel";
    public static final String TYPE_TIMER = "timer";
    private String type;
    private String name;
    private String desc;
    private String startIcon;
    private String endIcon;
    private String icon;
    private int id;
    /**
     * Keyed by the lowercased string from LocaleUtil.getLanguage(), as getI18NName looks it up.
     */
    private Map<String, I18nLangBean> i18n;

    private static final long serialVersionUID = 1354634678793555251L;

    public abstract Object getValue();
    public abstract void setValue(Object obj);
    public abstract Map<String, Object> getCmd();
    public abstract void setCmd(Map<String, Object> cmd);

    public DeviceOperation() {
    }

    @Override
    public String toString() {
        return "DeviceOperation{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", startIcon='" + startIcon + '\'' +
                ", endIcon='" + endIcon + '\'' +
                ", icon='" + icon + '\'' +
                ", id=" + id +
                ", i18n=" + i18n +
                '}';
    }

    /**
     * In this class, only this constructor assigns startIcon, endIcon and i18n; the no-argument
     * one leaves every field null or 0.
     */
    public DeviceOperation(String type, String name, String desc, String startIcon, String endIcon, String icon, int id, Map<String, I18nLangBean> i18n) {
        this.type = type;
        this.name = name;
        this.desc = desc;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.icon = icon;
        this.id = id;
        this.i18n = i18n;

    }

    public String getStartIcon() {
        return startIcon;
    }

    public String getEndIcon() {
        return endIcon;
    }

    public Map<String, I18nLangBean> getI18n() {
        return i18n;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: if the language is "EN" and i18n has an "en" entry, that entry's name is returned.
     * A null map, a null language or a missing entry returns name instead. A found entry whose
     * name is null yields null, not the fallback.
     */
    public String getI18NName() {

        String key = LocaleUtil.getLanguage();
        if (i18n == null || key == null)
            return name;
        I18nLangBean langBean = i18n.get(key.toLowerCase());
        if (langBean != null)
            return langBean.getName();
        else
            return name;

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
