/*
 * Sends captured TV sound to listening phones. Devices register by cuid, createAudioServer opens
 * one unbound UDP socket, and sendAudioData stamps an RTP header on each encoded frame and sends a
 * copy to every device. The socket closes when the last device leaves or the feature is closed,
 * and sending stops silently while either is missing, so the socket must be created again before
 * sound flows.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * "Audio secret": the TV sound goes as RTP packets over UDP to the phones that asked for it, at
 * most MAX_DEVICES at a time.
 */
public class AudioRouter {
    private static final String TAG = "AudioRouter";
    private static final int MAX_DEVICES = 4;
    /**
     * A concurrent map, so devices can be added or removed while a send loop iterates over them.
     */
    private final Map<String, AudioDeviceInfo> devices = new ConcurrentHashMap<String, AudioDeviceInfo>();
    private DatagramSocket socket;
    private short sequence;
    /**
     * Start of the RTP clock; timestamps count samples since this router was made.
     */
    private final long start = System.currentTimeMillis();

    public void addDevice(AudioDeviceInfo device) {
        // At the limit a known cuid may still re-register, replacing its address; a fifth new
        // phone is refused.
        if (devices.size() >= MAX_DEVICES && !devices.containsKey(device.cuid)) {
            SinkLog.w(TAG, "addDevice ignore, too many devices");
            return;
        }
        SinkLog.i(TAG, "addDevice " + device.cuid + " " + device.ip + ":" + device.port);
        devices.put(device.cuid, device);
    }

    public void removeDevice(Object cuid, Context context) {
        // String.valueOf turns a null cuid into the text "null", so the lookup never throws.
        devices.remove(String.valueOf(cuid));
        if (devices.isEmpty()) {
            // With no listener left the socket is closed, so a later device needs
            // createAudioServer again.
            closeSocket();
        }
    }

    public synchronized void createAudioServer() {
        // Repeat calls keep the existing socket; on failure it stays null and sending does
        // nothing.
        if (socket == null) {
            try {
                socket = new DatagramSocket();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public boolean isAudioSecretOpen() {
        return socket != null && !devices.isEmpty();
    }

    public int getMaxConnectDevice() {
        return MAX_DEVICES;
    }

    public int getCurrentConnectDevice() {
        return devices.size();
    }

    public void closeAudioSecretWithToast(Context context) {
        if (isAudioSecretOpen()) {
            devices.clear();
            closeSocket();
            SinkToastUtil.showMessage(context, Resource.getString("audio_secret_closed"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * data holds a 12-byte gap, filled here with the RTP header, followed by size bytes of AAC.
     */
    public synchronized void sendAudioData(byte[] data, int size) {
        if (socket == null || devices.isEmpty()) {
            return;
        }
        // A 44.1 kHz sample clock: 2 seconds after start gives 88200. The cast keeps the low 32
        // bits, so the value wraps as RTP timestamps do.
        int time = (int) ((System.currentTimeMillis() - start) * 44100 / 1000);
        // The short wraps from 32767 to -32768; only its low 16 bits go on the wire as the RTP
        // sequence number.
        sequence++;
        // Byte 0 is RTP version 2 with no padding, extension or CSRCs; byte 1 is the marker clear
        // and payload type 96.
        data[0] = (byte) 0x80;
        data[1] = (byte) 96;
        data[2] = (byte) (sequence >> 8);
        data[3] = (byte) sequence;
        // Bytes 4 to 7 carry the timestamp big-endian; bytes 8 to 11, the SSRC, are zero.
        for (int i = 0; i < 4; i++) {
            data[4 + i] = (byte) (time >> (24 - 8 * i));
            data[8 + i] = 0;
        }
        for (AudioDeviceInfo device : devices.values()) {
            try {
                // size + 12 covers header and payload. When the address lookup or the send fails
                // for one phone, the error is logged and the other phones still get the frame.
                socket.send(new DatagramPacket(data, size + 12, InetAddress.getByName(device.ip), device.port));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Synchronized like sendAudioData, so the socket cannot close in the middle of a send.
     */
    private synchronized void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
