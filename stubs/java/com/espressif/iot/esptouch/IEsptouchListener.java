/*
 * Stand-in for ESPTouch (not served on Maven Central): told of each device as it answers.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
