package com.smart.ezlife.format;

/**
 * Converts between Celsius and Fahrenheit. The Delta forms convert a difference of temperatures,
 * which scales by 1.8 without the 32 degree offset.
 */
public class TemperatureConverter {

    public static float toFahrenheit(float celsius) {
        return celsius * 1.8f + 32f;
    }

    public static float toCelsius(float fahrenheit) {
        return (fahrenheit - 32f) / 1.8f;
    }

    public static float toFahrenheitDelta(float celsiusDelta) {
        return celsiusDelta * 1.8f;
    }

    public static float toCelsiusDelta(float fahrenheitDelta) {
        return fahrenheitDelta / 1.8f;
    }
}
