/*
 * Keeps an integer resource identifier for the app name as a constant in a nested class that
 * cannot be instantiated.
 */
package com.qq.res;

/**
 * AppResources.
 */
public final class AppResources {
    private AppResources() {
    }

    /**
     * String resources.
     */
    public static final class StringResources {
        /**
         * app name.
         */
        public static final int app_name = 2131558445;

        private StringResources() {
        }

    }

}
