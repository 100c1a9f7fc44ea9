package com.smart.framework.util;

public class ValueScale {
    private static final int MIN_KELVIN = 2700;
    private static final int MAX_KELVIN = 6500;

    /**
     * Colour temperature in kelvin to % of the 2700-6500 K range, e.g. 4000 gives 34.
     */
    public static int toPercent(int kelvin) {
        return (kelvin - MIN_KELVIN) * 100 / (MAX_KELVIN - MIN_KELVIN);
    }
}
