/*
 * Keeps one process-wide cached list of device type entries and a lookup from device string to
 * entry. getTypeList loads the list lazily: on first use it reads the "type_list" preference,
 * decrypts it with AesCipher and parses the JSON. reload replaces the cache from raw JSON.
 * getDeviceTypeDeviceBeanMapper builds its map once for each loaded list instance, from that
 * list's devices.
 */
package com.smart.ezlife.data;

import android.text.TextUtils;

import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.PreferenceHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//设备管理器里的设备类型列表
public class DeviceTypeListBean implements Serializable {

    private static final long serialVersionUID = 1354534618733211251L;


    /**
     * Shared cache; it stays null until a load or reload succeeds.
     */
    public static DeviceTypeListBean typeList;
    private double version;
    private List<DeviceBean> devices;

    /**
     * Marked not to be read from JSON; it is derived from devices on the first lookup.
     */
    @com.google.gson.annotations.Expose(deserialize = false)
    private Map<String, DeviceBean> devicesMap;

    @Override
    public String toString() {
        return "DeviceTypeListBean{" +
                "version=" + version +
                ", devices=" + devices +
                '}';
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public List<DeviceBean> getDevices() {
        return devices;
    }

    public static Map<String, DeviceBean> getDeviceTypeDeviceBeanMapper() {
        DeviceTypeListBean bean = getTypeList();
        if (bean == null) {
            return null;
        }
        // The map is stored on the cached instance, so a reload with a new instance rebuilds it.
        // Entries with the same device string overwrite each other, so the later one in the list
        // wins; a null devices list gives an empty map.
        if (bean.devicesMap == null) {
            bean.devicesMap = new HashMap<>();
            if (bean.devices != null) for (DeviceBean deviceBean : bean.devices) {
                bean.devicesMap.put(deviceBean.getDevice(), deviceBean);
            }
        }
        return bean.devicesMap;
    }

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }


    public static DeviceTypeListBean getTypeList() {
        // If the preference is missing or decrypts to empty text, typeList stays null, and the
        // next call tries again.
        if (typeList == null) {

            String encryptedString = PreferenceHelper.getString("type_list");

            if (encryptedString != null) {
                String v = AesCipher.decrypt(encryptedString, "YOUR_AES_KEY_16B");
                if (!TextUtils.isEmpty(v)) {

                    DeviceTypeListBean typeListBean = JsonUtil.fromJson(v, DeviceTypeListBean.class);
                    typeList = typeListBean;
                }
            }

        }

        return typeList;
    }

    /**
     * Replaces the cache without writing the preference. A null result makes the next getTypeList
     * read the stored preference again.
     */
    public static void reload(String content) {
        typeList = JsonUtil.fromJson(content, DeviceTypeListBean.class);
    }
}
