package com.smart.framework.network2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP client for a device on the local network (the provisioning socket, port 7003).
 * {@link #start()} connects and reads on a background thread; each read is handed to
 * {@link SocketCallback#onMessage} as text, trimmed. {@link #sendAsync} writes the text as UTF-8
 * on another thread. Callbacks run on these background threads. After {@link #disconnect()} no
 * callback is made; the peer closing its side ends reading without one.
 */
public class SocketClient {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int BUFFER_SIZE = 4096;

    private final String host;
    private final int port;
    private final SocketCallback callback;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile boolean closed;

    public SocketClient(String host, int port, SocketCallback callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    /**
     * Connects and starts reading; a failure to connect calls onError.
     */
    public void start() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "SocketClient-" + host + ":" + port);
        reader.start();
    }

    private void readLoop() {
        try {
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while (!closed && (count = in.read(buffer)) != -1) {
                String message = new String(buffer, 0, count, StandardCharsets.UTF_8).trim();
                if (!message.isEmpty() && !closed) {
                    callback.onMessage(message);
                }
            }
            // The peer ended its side; the socket stays open for sending until disconnect().
        } catch (IOException e) {
            closeSocket();
            if (!closed) {
                e.printStackTrace();
                callback.onError(this);
            }
        }
    }

    /**
     * Sends message; onSent follows once it is written, onError if it cannot be.
     */
    public void sendAsync(final String message) {
        if (closed) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                try {
                    if (s == null || !s.isConnected()) {
                        throw new IOException("socket not connected");
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(message.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    if (!closed) {
                        callback.onSent();
                    }
                } catch (IOException e) {
                    if (!closed) {
                        e.printStackTrace();
                        callback.onError(SocketClient.this);
                    }
                }
            }
        });
    }

    /**
     * Closes the connection; no callback follows.
     */
    public void disconnect() {
        closed = true;
        sender.shutdown();
        closeSocket();
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface SocketCallback {
        /**
         * The connection failed or broke.
         */
        void onError(SocketClient client);

        void onMessage(String message);

        /**
         * A message given to sendAsync was written.
         */
        void onSent();
    }
}
