/*
 * Holds one UDP socket, opened by start and closed by stop, and send hands each event to
 * AsyncManager so the caller never blocks on the network. Being started means ip is non-null, so a
 * failed socket creation leaves the sender stopped. The worker re-checks the socket under the same
 * lock that stop takes, so an event queued before stop is dropped rather than sent on a closed
 * socket.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.event.TouchEvent;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Relays touches on the mirror view to the sending device, which announced where it listens
 * (pass-through manifest 11): moves (type 0) go to its move port, other gestures to its core
 * port, one JSON datagram per event.
 */
public class TouchEventSender {
    private static final String TAG = "TouchEventSender";
    /**
     * Volatile because send reads it without the lock to decide whether to queue work.
     */
    private volatile String ip;
    private int corePort;
    private int movePort;
    private DatagramSocket socket;

    public boolean isStarted() {
        return ip != null;
    }

    public synchronized void start(String ip, int corePort, int movePort) {
        SinkLog.i(TAG, "start " + ip + " core: " + corePort + " move: " + movePort);
        try {
            socket = new DatagramSocket();
            this.corePort = corePort;
            this.movePort = movePort;
            // Set last, after the socket exists, so isStarted does not report true when socket
            // creation threw.
            this.ip = ip;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public synchronized void stop() {
        SinkLog.i(TAG, "stop");
        ip = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void send(final TouchEvent event) {
        if (!isStarted()) {
            return;
        }
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                sendNow(event);
            }
        }, null);
    }

    private synchronized void sendNow(TouchEvent event) {
        if (socket == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", event.type);
            json.put("action", event.action);
            json.put("x", event.x);
            json.put("y", event.y);
            // One small JSON object per packet, with four keys, encoded as UTF-8 bytes.
            byte[] data = json.toString().getBytes("UTF-8");
            int port = event.type == 0 ? movePort : corePort;
            // The address is resolved for every packet; an unresolvable ip or a send error is only
            // logged, and the event is lost.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
