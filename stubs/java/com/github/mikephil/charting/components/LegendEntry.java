/*
 * Stand-in for MPAndroidChart (not served on Maven Central): one row of the legend. The stand-in draws no
 * legend, so its legend holds no entries.
 */
package com.github.mikephil.charting.components;

public class LegendEntry {
}
