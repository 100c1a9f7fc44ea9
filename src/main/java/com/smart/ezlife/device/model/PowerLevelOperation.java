package com.smart.ezlife.device.model;

/**
 * Power level control of a fragrance lamp. Like brightness, the value is an Integer within options'
 * min and max, and the command is that value under key.
 */
public class PowerLevelOperation extends BrightnessOption {
    private static final long serialVersionUID = 135463467879120325L;
}
