/*
 * Typed getters and setters over one preference store, plus a string memory cache shared by the
 * cached and encrypted accessors. Every write goes through apply(), so memory sees it at once and
 * the disk later. removePref, putStringWithCache and cacheRsaTransformed keep the cache in step
 * with the store. putString leaves the cache alone, so a key written through it keeps any value
 * already cached until removePref or a cached put replaces it.
 */
package com.smart.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.smart.ezlife.MyApp;
import com.smart.framework.config.AppConstants;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.network.crypto.HashUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All values live in the app's default SharedPreferences. The "cache" variants also keep the
 * plain value in memory, and the RsaTransformed pair stores the value AES-encrypted with a key
 * made from this phone's id.
 */
public class PreferenceHelper {
    /**
     * Holds plain values under the same keys as the store; the puts below check for null because a
     * ConcurrentHashMap rejects null values.
     */
    private static final Map<String, String> memoryCache = new ConcurrentHashMap<>();

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getIntWithDefault(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * 0 when the key is absent.
     */
    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void removePref(String key) {
        // Dropping the memory copy as well keeps cached readers from still returning the removed
        // value.
        memoryCache.remove(key);
        getPreferences().edit().remove(key).apply();
    }

    /**
     * With cache true the value is served from memory once read.
     */
    public static String getStringCached(String key, boolean cache) {
        // A null is never cached, so an absent key is looked up in the store on every call, even
        // with cache true.
        if (cache && memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        }
        String value = getString(key);
        if (cache && value != null) {
            memoryCache.put(key, value);
        }
        return value;
    }

    public static void putStringWithCache(String key, String value, boolean cache) {
        putString(key, value);
        // A null or uncached write evicts the memory copy so the next cached read goes to the
        // store; e.g. with "old" cached, putStringWithCache("k", "v", false) makes
        // getStringCached("k", true) return "v".
        if (cache && value != null) {
            memoryCache.put(key, value);
        } else {
            memoryCache.remove(key);
        }
    }

    /**
     * The plain value of an entry written by cacheRsaTransformed; null when absent or when it
     * cannot be decrypted.
     */
    public static String getRsaTransformed(String key, boolean cache) {
        if (cache && memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        }
        String stored = getString(key);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        // The key comes from DeviceIdUtil.getDeviceId, so an entry is read with whatever device id
        // is current, not the one it was written under.
        String value = AesCipher.decrypt(stored, storageKey());
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Only a non-empty decrypted value is cached; an empty or failed result is retried against
        // the store on every call.
        if (cache) {
            memoryCache.put(key, value);
        }
        return value;
    }

    public static void cacheRsaTransformed(String key, String value, boolean cache) {
        // A null value deletes both the stored text and the memory copy rather than encrypting
        // null.
        if (value == null) {
            removePref(key);
            return;
        }
        // The store keeps only the encrypted text while the memory cache keeps the plain value, so
        // cached reads skip decryption.
        putString(key, AesCipher.encrypt(value, storageKey()));
        if (cache) {
            memoryCache.put(key, value);
        } else {
            memoryCache.remove(key);
        }
    }

    public static String getToken() {
        return getString(AppConstants.APP_TOKEN_KEY);
    }

    public static void putToken(String token) {
        putString(AppConstants.APP_TOKEN_KEY, token);
    }

    public static void clearToken() {
        removePref(AppConstants.APP_TOKEN_KEY);
    }

    /**
     * JPEG at quality 100, as Base64 text without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // NO_WRAP leaves out the line breaks Base64.DEFAULT would insert every 76 characters.
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 32 hex characters, so AES-256.
     */
    private static String storageKey() {
        Context context = MyApp.getInstance();
        // The key stays fixed only while the device id does; getDeviceId may itself write the
        // "device_id" preference on first use.
        return HashUtil.encode(DeviceIdUtil.getDeviceId(context));
    }
}
