/*
 * Stand-in for ESPTouch (Espressif's Wi-Fi provisioning library, not served on Maven Central):
 * the outcome of one provisioning run.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /**
     * Whether a device answered.
     */
    boolean isSuc();

    /**
     * Whether the run was interrupted before a device answered.
     */
    boolean isCancelled();

    /**
     * The address of the device that answered, null if none did.
     */
    InetAddress getInetAddress();
}
