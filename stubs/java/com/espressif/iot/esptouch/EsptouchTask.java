/*
 * Stand-in for ESPTouch's EsptouchTask (Espressif's Wi-Fi provisioning library, not served on
 * Maven Central). The real task hides the Wi-Fi name and password in the lengths of broadcast UDP
 * packets. The stand-in reaches only devices simulated on this machine: once a second it sends
 * them as one UTF-8 JSON datagram {"ssid","bssid","password"} to 127.0.0.1 port 7001. A device
 * answers as it does to the real library, with an 11-byte datagram to port 18266: the byte length
 * of SSID plus password, its 6-byte BSSID and its 4-byte IPv4 address.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EsptouchTask implements IEsptouchTask {
    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    private static final int REPLY_LENGTH = 11;
    private static final long TIMEOUT_MILLIS = 58000;
    private static final long SEND_INTERVAL_MILLIS = 1000;

    private final String apSsid;
    private final String apBssid;
    private final String apPassword;
    private volatile IEsptouchListener listener;
    private volatile DatagramSocket socket;
    private volatile boolean interrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        this.listener = esptouchListener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        Set<String> answered = new HashSet<>();
        Map<String, String> config = new LinkedHashMap<>();
        config.put("ssid", apSsid);
        config.put("bssid", apBssid);
        config.put("password", apPassword);
        byte[] request = new JSONObject(config).toString().getBytes(StandardCharsets.UTF_8);
        int expectedLength = (apSsid.getBytes(StandardCharsets.UTF_8).length
                + apPassword.getBytes(StandardCharsets.UTF_8).length) & 0xff;
        InetAddress target = InetAddress.getLoopbackAddress();
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try (DatagramSocket datagramSocket = new DatagramSocket(LISTEN_PORT, target)) {
            socket = datagramSocket;
            byte[] buffer = new byte[64];
            long nextSend = 0;
            while (!interrupted && results.size() < expectTaskResultCount) {
                long now = System.currentTimeMillis();
                if (now >= deadline) {
                    break;
                }
                if (now >= nextSend) {
                    datagramSocket.send(new DatagramPacket(request, request.length, target, TARGET_PORT));
                    nextSend = now + SEND_INTERVAL_MILLIS;
                }
                datagramSocket.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    datagramSocket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (reply.getLength() != REPLY_LENGTH || (buffer[0] & 0xff) != expectedLength
                        || !answered.add(new String(buffer, 1, 6, StandardCharsets.ISO_8859_1))) {
                    continue;
                }
                IEsptouchResult result = new EsptouchResult(true, false,
                        InetAddress.getByAddress(Arrays.copyOfRange(buffer, 7, 11)));
                results.add(result);
                IEsptouchListener esptouchListener = listener;
                if (esptouchListener != null) {
                    esptouchListener.onEsptouchResultAdded(result);
                }
            }
        } catch (IOException e) {
            // The socket was closed by interrupt(), or the reply port could not be opened.
        } finally {
            socket = null;
        }
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, interrupted, null));
        }
        return results;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket datagramSocket = socket;
        if (datagramSocket != null) {
            datagramSocket.close();
        }
    }
}
