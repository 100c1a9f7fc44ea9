package com.smart.framework.util;

import android.os.Environment;

import com.smart.ezlife.MyApp;

import java.io.File;

public class StorageUtil {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Path of the named directory in the app's external files directory, e.g. "apk" gives
     * ".../Android/data/com.smart.ezlife/files/apk". The directory is not created here.
     */
    public static String getExternalDirPath(String name) {
        File dir = MyApp.getInstance().getExternalFilesDir(null);
        return new File(dir, name).getAbsolutePath();
    }
}
