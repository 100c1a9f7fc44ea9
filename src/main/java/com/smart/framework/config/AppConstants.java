/*
 * App-wide constants: keys for preferences and extras, the app name, an email pattern, a password
 * character set, font asset paths, key and signing strings, and the login and main screen classes
 * used by EventActivity navigation. Nested groups hold network and image-loading settings.
 */
package com.smart.framework.config;

import com.smart.ezlife.SingleMainActivity;
import com.smart.ezlife.activity.LoginActivity;

public class AppConstants {

    public static final String KEY_NAME =  "key";
    public static final String APP_TOKEN_KEY = "appToken";
    public static final String APP_NAME = "EZLife";

    public static final String EMAIL_PATTERN =
            "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    public static final String PASSWORD_CHARSET =
            "!@#$%^&*()_=+-0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";

    public static final String FONT_REGULAR_PATH = "fonts/AvenirNextCondensed_med.ttf";
    public static final String FONT_BOLD_PATH = "fonts/BrandonText-Bold.ttf";


    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvVJLAmnILRiQ5BI/G8MDHKfsG75degKaUoxhUcyqXNJ1rtiFbyzjWXmy2yR/baxeFKVRnCVXtNwzZVUQSXH9BrABsFy65fIHfwIxWjkqYJm97a7IZpJKoGEbIh6dw5NMIGuTS8SVQYUIDTWSkfa5215CqR8szOrPq+1J9ctaaNQ368CuBfrTk9Fbfl7DsoTC2EvSBdkphJ+H8KPShy44+GKixVx22McR1il2e4N2Qo0w0RRYxhJFlH53Bo57BAyIdYUHsESe3PSMe0h6d9uRDlci0LhBlq0ea6RUKCwogpeAwRrFp3j3MwKlbkvrQAwRCLjWij/iK40wF5LQbDGvcwIDAQAB";
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";



    /**
     * Opened by goToLogin and goToMain through startActivityWithTitle.
     */
    public static final Class<?> LOGIN_ACTIVITY = LoginActivity.class;
    public static final Class<?> MAIN_ACTIVITY = SingleMainActivity.class;

    public static final String KEY_UUID = "UUID";


    /**
     * Each timeout is 20 * 1000 = 20000, which is 20 seconds if read as milliseconds.
     */
    public static class NetConfig {
        public static final int CONNECT_TIMEOUT = 20 * 1000;
        public static final int READ_TIMEOUT = 20 * 1000;
        public static final int WRITE_TIMEOUT = 20 * 1000;

        /**
         * Computed in int as 20 * 1024 * 1024 = 20971520 bytes, then widened to long.
         */
        public static final long HTTP_CACHE_SIZE = 20 * 1024 * 1024; // 20M
        public static final String HTTP_CACHE_DIR = "ezLife/cache/http";

        public static final String CHARSET_NAME = "UTF-8";
    }

    public static class ImageConfig {
        /**
         * Memory cache is 2 * 1024 * 1024 = 2097152 bytes and disk cache is 50 * 1024 * 1024 =
         * 52428800 bytes.
         */
        public static final int MEMORY_CACHE_SIZE = 2 * 1024 * 1024; // 2M
        public static final int DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50M
        public static final String IMAGE_CACHE_DIR = "ezLife/cache/image";
        public static final int IMAGE_CACHE_COUNT = 150;
        public static final int THREAD_COUNT = 3;
        public static final int LOAD_TIMEOUT = 5 * 1000;
        public static final int DOWNLOAD_TIMEOUT = 20 * 1000;
    }

}
