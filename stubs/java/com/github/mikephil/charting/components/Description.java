/*
 * Stand-in for MPAndroidChart (not served on Maven Central): the chart's description text (the
 * stand-in draws none).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
