/*
 * Stand-in for ESPTouch (not served on Maven Central): one provisioning run, which hands the
 * Wi-Fi name and password to devices waiting to be set up and collects their answers.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener esptouchListener);

    /**
     * Blocks until expectTaskResultCount devices have answered, the run times out or it is
     * interrupted. The list holds the devices that answered, or one unsuccessful result if none
     * did.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
