package com.smart.framework.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * hue 0-360, saturation and value 0-1.
     */
    public static int hsvToColor(float hue, float saturation, float value) {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * {hue 0-360, saturation 0-1, value 0-1}.
     */
    public static float[] toHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    public static float getHue(int color) {
        return toHsv(color)[0];
    }

    /**
     * The same colour with alpha set to the given fraction (0-1) of opaque.
     */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Maps a brightness of 0-100 % to the lightness (in %) a preview is drawn with, 40-100 %, so a
     * dim lamp still shows its colour: 0 gives 40, 50 gives 70, 100 gives 100.
     */
    public static int adjustLightness(int brightness) {
        return 40 + brightness * 60 / 100;
    }

    /**
     * Colour of a colour temperature given in % from warm (0) to cool (100): warm orange fading
     * to white at 50, then to a cool blue.
     */
    public static int temperatureToHsvColor(int temperature, float value) {
        if (temperature < 50) {
            return hsvToColor(30f, 0.5f * (50 - temperature) / 50f, value);
        }
        return hsvToColor(210f, 0.3f * (temperature - 50) / 50f, value);
    }
}
