package com.smart.ezlife.format;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    /**
     * Formats a size in bytes with the largest fitting unit and up to two decimals, for example
     * 512 gives "512B", 2048 gives "2KB" and 1572864 gives "1.5MB".
     */
    public static String format(long bytes) {
        DecimalFormat df = new DecimalFormat("0.##");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024.0)) + "MB";
        } else {
            return df.format(bytes / (1024.0 * 1024.0 * 1024.0)) + "GB";
        }
    }
}
