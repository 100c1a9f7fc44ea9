package com.smart.ezlife.device.model;

/**
 * Colour temperature control, in the device's own scale. Like brightness, the value is an Integer
 * within options' min and max, and the command is that value under key.
 */
public class ColorTemperatureOperation extends BrightnessOption {
    private static final long serialVersionUID = 135463467879120225L;
}
