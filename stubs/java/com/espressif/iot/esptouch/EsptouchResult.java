/*
 * Stand-in for ESPTouch (not served on Maven Central): a plain IEsptouchResult.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {
    private final boolean isSuc;
    private final boolean isCancelled;
    private final InetAddress inetAddress;

    public EsptouchResult(boolean isSuc, boolean isCancelled, InetAddress inetAddress) {
        this.isSuc = isSuc;
        this.isCancelled = isCancelled;
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return isSuc;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
