package com.smart.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Makes lang/country the default locale and applies it to the context's resources.
     */
    public static void setLocale(Context context, String lang, String country) {
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Language code of the default locale, e.g. "en" or "zh". Before any setLocale this is the
     * system language.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
