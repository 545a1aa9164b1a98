/*
 * Owns a single client socket to the IM server, with one reader thread per connection. connect
 * replaces any previous link, then on a background thread connects, sends the login object, marks
 * the state as logged in, and reads lines until the stream ends or fails. Each line is parsed as
 * JSON and passed to the listener registered for its action. send and the login share one
 * synchronized writer. A reader that ends while its socket is still current tears the link down
 * and reports onConnectFailed; a reader ended by disconnect or by a newer connect stays silent.
 */
package com.hpplay.sdk.sink.longlink;

import android.net.Uri;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM long link to the cloud: one TCP connection carrying a JSON object per line. After a
 * login line ({uid, appid, ver, key, cap}) every incoming line {action, msg} goes to the listener
 * added for its action; send writes {action, msg, to}. A failed connect or a lost link is
 * reported to the connect listener.
 */
public class ConnectState {
    /** 0 not connected, 1 connecting, 2 logged in. */
    public static volatile int state;
    private static final String TAG = "ConnectState";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final ConnectState sInstance = new ConnectState();
    /**
     * Keys are long because incoming actions are read with optLong; addMessageListener widens its
     * int, and a later add for the same action replaces the earlier listener.
     */
    private final Map<Long, OnMessageListener> listeners = new ConcurrentHashMap<>();
    private OnConnectListener connectListener;
    private Socket socket;
    private Writer writer;

    public static ConnectState getInstance() {
        return sInstance;
    }

    public void setConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public void addMessageListener(int action, OnMessageListener listener) {
        listeners.put((long) action, listener);
    }

    /**
     * @param server the IM root, "host:port" or a URL with host and port
     */
    public void connect(final String server, final String uid, final String appId, final int version,
                        final String key, final String capability) {
        // The new socket is created first so it can be compared later: the thread reports a loss
        // only while socket still refers to it.
        final Socket s = new Socket();
        synchronized (this) {
            // Closing the old socket ends its reader, which then finds socket replaced and stays
            // silent.
            disconnect();
            socket = s;
        }
        state = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bare "host:port" is given a scheme so that Uri can split host and port. A
                    // server without a port yields -1, which InetSocketAddress rejects, ending in
                    // the catch below.
                    Uri uri = Uri.parse(server.contains("://") ? server : "tcp://" + server);
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT);
                    synchronized (ConnectState.this) {
                        // Set under the same lock that write and disconnect take.
                        writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                    }
                    write(new JSONObject().put("uid", uid).put("appid", appId).put("ver", version)
                            .put("key", key).put("cap", capability));
                    state = 2;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    // readLine returns null when the server closes the stream. A line that is not
                    // a JSON object throws and ends the link through the catch.
                    while ((line = reader.readLine()) != null) {
                        JSONObject json = new JSONObject(line);
                        // A message without an action reads as 0 and goes to the listener for
                        // action 0, if one exists.
                        OnMessageListener listener = listeners.get(json.optLong("action"));
                        if (listener != null) {
                            // Listeners run on this reader thread, so a slow one delays the lines
                            // after it.
                            listener.onMsg(json.optLong("action"), json.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "long link " + server + " " + e);
                }
                boolean lost;
                synchronized (ConnectState.this) {
                    // Still current means the link ended on its own, not through disconnect or a
                    // newer connect.
                    lost = socket == s;
                }
                if (lost) {
                    disconnect();
                    if (connectListener != null) {
                        // Called from the reader thread, outside the lock.
                        connectListener.onConnectFailed();
                    }
                }
            }
        }, TAG).start();
    }

    /**
     * Synchronized, so the login and concurrent sends never interleave within a line.
     */
    private synchronized boolean write(JSONObject json) {
        if (writer == null) {
            return false;
        }
        try {
            // The trailing newline keeps one JSON object per line, matching the line-based reading
            // of incoming data.
            writer.write(json.toString() + "\n");
            writer.flush();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }

    /**
     * False when not connected, when the write fails, or when the JSON cannot be built.
     */
    public boolean send(int action, String msg, String uid) {
        try {
            return write(new JSONObject().put("action", action).put("msg", msg).put("to", uid));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }

    /**
     * Closing the socket makes a blocked readLine in the reader thread throw, which ends that
     * thread; state returns to 0 even if close fails.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        socket = null;
        writer = null;
        state = 0;
    }
}
