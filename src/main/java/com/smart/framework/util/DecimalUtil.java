/*
 * One parity check; -3 % 2 is -1, so negative odd values are not even.
 */
package com.smart.framework.util;

public class DecimalUtil {

    public static boolean isEven(int value) {
        return value % 2 == 0;
    }
}
