/*
 * Runs a TCP remote-control endpoint: createServerSocket binds the port, then acceptLoop blocks on
 * accept, records each connection in clients and posts a SocketWatchTask for it on AsyncManager.
 * parseData reads one frame, a 4-byte big-endian length that counts the whole frame, then a 1-byte
 * message type, then a type-specific payload, and turns it into a TelecontrolBean for
 * listener.onExecuteAction. For request types the listener fills the bean's out values,
 * jointSendData encodes them under the reply type chosen by getSendType, and sendData writes the
 * frame back on the same socket. Outgoing pushes (sendCommand, sendMediaTitle, broadcastCommand,
 * notifyCastType) are wrapped in tasks and posted to AsyncManager, with the clients map as the
 * state shared across these threads. stopControl closes the server socket and resetState clears
 * the flags and the listener.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.os.Handler;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TelecontrolServer {
    private static final String TAG = "Telecontrol";
    /** The longest message taken; a longer declared length closes the connection, as no buffer is made for it. */
    private static final int MAX_DATA_LENGTH = 1024 * 1024;
    private final int maxClients = 10;
    /**
     * Keyed by socket.hashCode(), so parseData finds a connection's entry with the same key. It is
     * written by the accept loop and by parseData, which runs from posted tasks, hence the
     * ConcurrentHashMap. Its emptiness gates sendCommand and sendMediaTitle, and notifyCastType
     * fires when it goes from empty to one entry.
     */
    public Map<Integer, ClientConnection> clients;
    ServerSocket serverSocket;
    /**
     * Set true by acceptLoop and false by resetState; the accept loop keeps running only while it
     * is true.
     */
    boolean serverStarted = false;
    TelecontrolListener listener;
    /**
     * Set true by resetState; isRunning and isStoppedByClient both read it, so after a reset
     * isRunning reports false even if serverStarted were set again.
     */
    private boolean serverStopped = false;
    private Handler handler;

    public TelecontrolServer() {
        clients = new ConcurrentHashMap<>();
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, and RefreshTask later runs on that same
        // thread.
        handler = new Handler();
    }

    public void setListener(TelecontrolListener listener) {
        this.listener = listener;
    }

    public void broadcastCommand(int command) {
        // Returns at once; the command is carried out by ControlStartTask on an AsyncManager
        // thread.
        ControlStartTask task = new ControlStartTask(this, command);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    /**
     * The state of the current server
     */
    private void setServerStarted(boolean start) {
        SinkLog.w(TAG, "setServerStatus " + start);
        this.serverStarted = start;
    }

    /**
     * Is the server started
     */
    public boolean isRunning() {
        // Both flags are needed: started by acceptLoop and not yet reset by resetState.
        return serverStarted && !serverStopped;
    }

    /**
     * State of the current server disconnection
     */
    private void setServerStopped(boolean stop) {
        SinkLog.w(TAG, "setServerStop " + stop);
        this.serverStopped = stop;
    }

    /**
     * Control exit
     */
    public void stopControl() {
        // A server that never reached acceptLoop has no socket to close, so this returns without
        // calling resetState.
        if (!serverStarted) {
            SinkLog.w(TAG, "stopControl mServerSocket close failed! "
                    + "Because it has not started!");
            return;
        }
        try {
            if (serverSocket != null) {
                // Closing the ServerSocket makes a thread blocked in accept() inside acceptLoop
                // throw, which is how that loop ends.
                serverSocket.close();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "stopControl mServerSocket close failed!" + e);
        } finally {
            // In finally so the flags and listener are cleared even when close() throws.
            resetState();
        }
    }

    /**
     * Reset the state of the server
     */
    final void resetState() {
        setServerStarted(false);
        setServerStopped(true);
        serverSocket = null;
        // Dropping the listener turns any frame parsed afterwards into a no-op, because
        // executeAndReply does nothing without a listener.
        listener = null;
    }

    /**
     * create ServerSocket
     */
    final void createServerSocket(int port) throws IOException {
        SinkLog.w(TAG, "createServerSocket port\uff1a" + port);
        // Throws IOException when the port cannot be bound; the caller must then not enter
        // acceptLoop, which would dereference a null serverSocket.
        serverSocket = new ServerSocket(port);
    }

    /**
     * Accepts client connections while the server is started
     */
    final void acceptLoop() throws IOException {
        SinkLog.i(TAG, "acceptData ServerSocket create... ");
        // Marked started before the first accept so isRunning reports true while the loop waits
        // for the first client.
        setServerStarted(true);
        while (serverStarted) {
            // Blocks until a client connects; the flag is re-checked only after accept returns, so
            // stopping relies on the close in stopControl to break the wait.
            Socket socket = serverSocket.accept();
            SinkLog.i(TAG, "acceptData accept... isClosed = "
                    + socket.isClosed() + "isConnect = " + socket.isConnected());
            // Size taken before the put, so the sync fires only on the transition from no clients
            // to one: with 0 clients the new one makes 1 and notifyCastType runs, while a second
            // client sees 1 and skips it.
            int noClients = clients.size();
            clients.put(socket.hashCode(), new ClientConnection(socket));
            if (noClients == 0) {
                notifyCastType();
            }
            // Reading is handed off so the loop can return to accept() without waiting on this
            // client's data.
            dispatchSocketData(socket);
        }
    }

    final boolean isStoppedByClient() {
        // True once resetState has run, whether through stopControl or any other caller.
        if (serverStopped) {
            SinkLog.i(TAG, "stopByClient server is stop by client!");
            return true;
        }
        return false;
    }

    private void notifyCastType() {
        // Posted as a task so the accept loop is not held up by the sync work.
        ProgressSyncTask task = new ProgressSyncTask(this);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    public void sendCastStatus() {
        PlayController controller = UiSession.getInstance().getPlayController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo();
            // Only castType 1 triggers the pushes; types 25 and 19 go out as two separate
            // MsgSendTasks, each skipped when no client is connected.
            if (info != null && info.castType == 1) {
                sendCommand(25);
                sendCommand(19);
            }
        }
    }

    public void scheduleRefresh() {
        // Clearing everything queued on the handler first makes this a debounce: three calls 500
        // ms apart lead to a single RefreshTask, run 2000 ms after the last call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new RefreshTask(this), 2000);
    }

    public void syncFileName() {
        PlayController controller = UiSession.getInstance().getPlayController();
        if (controller == null) {
            SinkLog.w(TAG, "syncFileName failed,playController is null");
            return;
        }
        OutParameters playInfo = controller.getPlayInfo();
        if (playInfo == null) {
            SinkLog.w(TAG, "syncFileName failed,playInfo is null");
            return;
        }

        // The title is pushed only for castType 1 and a non-empty title; other cases end silently
        // apart from the logs above.
        if (playInfo.castType == 1 && !TextUtils.isEmpty(playInfo.mediaTitle)) {
            SinkLog.w(TAG, "syncFileName title:" + playInfo.mediaTitle);
            sendMediaTitle(playInfo.mediaTitle);
        }

    }

    /*
    Push the media title to the connected clients
    */
    private void sendMediaTitle(String title) {
        // Nothing is queued when no client is connected, so no task is created for an empty
        // audience.
        if (clients.isEmpty()) {
            return;
        }
        FileNameSendTask fileNameSendTask = new FileNameSendTask(this, title);
        AsyncManager.getInstance().exeRunnable(fileNameSendTask, null);
    }

    /*
    Send instruction
    */
    public void sendCommand(int type) {
        // Same gate as sendMediaTitle: with an empty clients map the command is dropped, not
        // queued for later clients.
        if (!clients.isEmpty()) {
            MsgSendTask msgSendTask = new MsgSendTask(this, type);
            AsyncManager.getInstance().exeRunnable(msgSendTask, null);
        }
    }

    final TelecontrolBean createBean(int type) {
        // sendType is the reply frame type; a msgType with no mapping gets 0, for which
        // jointSendData returns null, so no reply is written.
        TelecontrolBean device = new TelecontrolBean(type);
        device.sendType = getSendType(type);
        return device;
    }

    /**
     * Thread to process received socket data
     */
    private void dispatchSocketData(Socket socket) {
        // Runs on an AsyncManager thread, so parseData and the listener callbacks for this socket
        // run off the accept thread.
        SocketWatchTask socketWatchTask = new SocketWatchTask(this, socket);
        AsyncManager.getInstance().exeRunnable(socketWatchTask, null);
    }

    /**
     * parse the socket
     */
    final void parseData(final Socket socket) {
        try {
            DataInputStream sockIn = new DataInputStream(socket.getInputStream());

            // The 4-byte prefix is the length of the whole frame, header included: 00 00 00 06
            // gives 6, which is 4 length bytes, 1 type byte and 1 payload byte.
            byte[] dataLenByte = new byte[4];
            sockIn.read(dataLenByte);
            int dataLen = bytesToInt(dataLenByte);
            // A zero length is treated as the client's close signal; the entry is removed from
            // clients before the streams are closed so the emptiness checks stop counting this
            // client.
            if (dataLen == 0 || dataLen > MAX_DATA_LENGTH) {
                clients.remove(socket.hashCode());
                sockIn.close();
                socket.close();
                SinkLog.i(TAG, "parseData socket close... ");
                return;
            }
            byte[] msgTypeByte = new byte[1];
            sockIn.read(msgTypeByte);
            byte msgType = msgTypeByte[0];
            SinkLog.i(TAG, "parseData msgType: " + msgType + " " + socket.getRemoteSocketAddress());
            // Type 0x1A (decimal 26) takes the socket out of clients without closing it, while any
            // other type marks the entry with connectionType 1; type 26 is still handled by its
            // case in the switch below.
            if (msgType == 0x1A) {
                if (clients.containsKey(socket.hashCode())) {
                    SinkLog.i(TAG, "parseData remove cut pic socket...");
                    clients.remove(socket.hashCode());
                }
            } else {
                if (clients.containsKey(socket.hashCode())) {
                    clients.get(socket.hashCode()).connectionType = 1;
                }
            }
            // Four payload shapes follow: none, the rest of the frame as text, a 4-byte int, or
            // single signed bytes; types that expect an answer go through executeAndReply with the
            // socket so the listener's out values come back as a reply frame.
            switch (msgType) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    // dispatchBean passes no socket, so these types reach the listener but never
                    // get a reply.
                    dispatchBean(new TelecontrolBean(msgType));
                    break;
                case 3:
                case 27:
                    // Payload size is the frame length minus the 5 header bytes: a length of 9
                    // leaves 4 bytes of text, decoded with the platform default charset (UTF-8 on
                    // Android).
                    byte[] dataByte3 = new byte[dataLen - 5];
                    sockIn.read(dataByte3);
                    String str = new String(dataByte3);
                    dispatchBean(new TelecontrolBean(msgType, new String[]{str}));
                    break;
                case 8:
                case 9:
                case 10:
                    byte[] dataByte5 = new byte[4];
                    sockIn.read(dataByte5);
                    // Decoded big-endian, then passed on as a decimal string: 00 00 75 30 becomes
                    // "30000".
                    int seekTime = bytesToInt(dataByte5);
                    dispatchBean(new TelecontrolBean(msgType, new String[]{seekTime + ""}));
                    break;
                case 11:
                case 13:
                    byte[] dataByte6 = new byte[1];
                    sockIn.read(dataByte6);
                    // The byte is sign-extended, so 0xFF arrives as "-1" and 0x05 as "5".
                    int info6 = dataByte6[0];
                    dispatchBean(new TelecontrolBean(msgType, new String[]{info6 + ""}));
                    break;
                case 12:
                case 14:
                    TelecontrolBean device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                case 15:
                case 18:
                    byte[] dataByte7 = new byte[1];
                    sockIn.read(dataByte7);
                    // A code from 0 to 6 becomes a speed from 0.5 to 2.0 in 0.25 steps; any other
                    // byte, negative ones included, becomes 1.0.
                    float speed = codeToSpeed(dataByte7[0]);
                    device = new TelecontrolBean(msgType, new String[]{speed + ""});
                    device.sendType = getSendType(msgType);
                    dispatchBean(device);
                    // After the speed change every connected client gets a type 19 push, which
                    // getSendType maps to 72, the same frame format as the speed reply for type
                    // 18.
                    sendCommand(19);
                    break;
                case 16:
                case 17:
                case 19:
                    device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                // Request types: createBean attaches the reply type, and a reply is written only
                // if the listener sets device.out.
                case 20:
                    device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                case 21:
                case 29:
                    byte[] dataByte14 = new byte[1];
                    sockIn.read(dataByte14);
                    int info14 = dataByte14[0];
                    dispatchBean(new TelecontrolBean(msgType, new String[]{info14 + ""}));
                    break;
                case 22:
                case 23:
                case 24:
                    device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                case 25:
                    device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                case 26:
                    device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                case 28:
                case 30:
                case 32:
                case 33:
                case 34:
                case 39:
                case 41:
                    device = createBean(msgType);
                    executeAndReply(socket, device);
                    break;
                case 31:
                    byte[] dataByte21 = new byte[1];
                    sockIn.read(dataByte21);
                    // The one-byte buffer is reused for the four fields, each copied into an int
                    // right after its read, so the order of the reads is the field order.
                    int touchType = dataByte21[0];
                    sockIn.read(dataByte21);
                    int touchinfo11 = dataByte21[0];
                    sockIn.read(dataByte21);
                    int touchinfo12 = dataByte21[0];
                    sockIn.read(dataByte21);
                    int touchinfo13 = dataByte21[0];
                    dispatchBean(new TelecontrolBean(msgType, new String[]{touchType + "", touchinfo11 + "", touchinfo12 + "", touchinfo13 + ""}));
                    break;
                case 35:
                case 36:
                case 37:
                    dispatchBean(new TelecontrolBean(msgType));
                    break;
                case 38:
                    // Six fields in a fixed order, each with its own 1-byte length; a zero length
                    // yields null and then an empty string below, so later fields still line up.
                    byte[] ssidByte = readDataByWifi(sockIn, null);
                    byte[] pwdByte = readDataByWifi(sockIn, null);
                    byte[] encryptionByte = readDataByWifi(sockIn, null);
                    byte[] encryptionTypeByte = readDataByWifi(sockIn, null);
                    byte[] hiddenByte = readDataByWifi(sockIn, null);
                    byte[] hotelModeByte = readDataByWifi(sockIn, null);
                    String ssid = "";
                    if (ssidByte != null) {
                        ssid = new String(ssidByte);
                    }
                    String pwd = "";
                    if (pwdByte != null) {
                        pwd = new String(pwdByte);
                    }
                    String encryptionInfo = "";
                    if (encryptionByte != null) {
                        encryptionInfo = new String(encryptionByte);
                    }
                    String encryption = "";
                    if (encryptionTypeByte != null) {
                        // The last three fields keep only their first byte, as a signed decimal
                        // string.
                        encryption = encryptionTypeByte[0] + "";
                    }
                    String hidden = "";
                    if (hiddenByte != null) {
                        hidden = hiddenByte[0] + "";
                    }
                    String hotel = "";
                    if (hotelModeByte != null) {
                        hotel = hotelModeByte[0] + "";
                    }
                    SinkLog.i(TAG, "wifi security:" + encryption + ",hidden:" + hidden + ",hotel mode:" + hotel);
                    dispatchBean(new TelecontrolBean(msgType, new String[]{ssid, pwd, encryptionInfo, encryption, hidden, hotel}));
                    break;
                case 40:
                    byte[] dataByte40 = new byte[2];
                    sockIn.read(dataByte40);
                    // Two payload bytes are read to consume them, but only the second one is
                    // forwarded.
                    int what = dataByte40[1];
                    dispatchBean(new TelecontrolBean(msgType, new String[]{what + ""}));
                    break;
                case 44:
                case 45:
                    // Same text framing as type 3, but with a reply type (88 or 89) so the
                    // listener's answer is sent back on this socket.
                    byte[] dataByte31 = new byte[dataLen - 5];
                    sockIn.read(dataByte31);
                    String str32 = new String(dataByte31);
                    SinkLog.i(TAG, "receive str:" + str32);
                    device = new TelecontrolBean(msgType, new String[]{str32});
                    device.sendType = getSendType(msgType);
                    executeAndReply(socket, device);
                    break;
                // Unknown types are ignored; this call reads no payload for them.
                default:
                    break;
            }

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void dispatchBean(TelecontrolBean causeDevice) {
        // A null socket means the listener runs but no reply frame is written.
        executeAndReply(null, causeDevice);
    }

    private void executeAndReply(Socket socket, TelecontrolBean device) {
        // Without a listener, for example after resetState, the bean is dropped. The listener runs
        // synchronously on this thread and may fill device.out, which decides whether a reply goes
        // out.
        if (listener != null) {
            listener.onExecuteAction(device);
            if (socket != null && device.out != null) {
                SinkLog.i(TAG, "onExecuteAction msg type: " + device.msgType + " -- sendType: " + device.sendType + " -- device.out: " + Arrays.toString(device.out));
                sendData(socket, device);
            }
        }
    }

    /**
     * The length is one signed byte, so usable lengths are 1 to 127; a negative byte fails when
     * sizing the array and the catch returns the argument. A zero length means the field is absent
     * and also returns the argument, which every caller passes as null.
     */
    private byte[] readDataByWifi(DataInputStream sockIn, byte[] infoByte) {
        try {
            byte[] infoLenByte = new byte[1];
            sockIn.read(infoLenByte);
            int info4Len = infoLenByte[0];
            SinkLog.i(TAG, "readDataByWifi dataLen: " + info4Len);
            if (info4Len != 0) {
                infoByte = new byte[info4Len];
            }
            if (infoByte == null) {
                return null;
            }
            sockIn.read(infoByte);
            return infoByte;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return infoByte;
    }

    /**
     * Sending Information
     */
    public byte[] sendData(Socket socket, TelecontrolBean device) {
        SinkLog.i(TAG, "sendData");
        byte[] sendByte = null;
        try {
            // The frame is built even when the socket is null or disconnected, and returned either
            // way, so a caller can write the same bytes elsewhere.
            sendByte = jointSendData(device);
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream sockOut = socket.getOutputStream();
                    if (sockOut != null) {
                        if (sendByte != null) {
                            sockOut.write(sendByte);
                            sockOut.flush();
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return sendByte;
    }

    /**
     * Maps a request type to the type of its reply frame; each jointSendData case fixes the
     * payload layout for one of these values. No msgType here yields 84, and 30 maps to 87,
     * leaving 80 unused in this mapping.
     */
    private int getSendType(int msgType) {
        int sendType = 0;
        switch (msgType) {
            case 12:
                sendType = 68;
                break;
            case 14:
                sendType = 69;
                break;
            case 16:
                sendType = 70;
                break;
            case 17:
                sendType = 71;
                break;
            case 18:
            case 19:
                sendType = 72;
                break;
            case 20:
                sendType = 73;
                break;
            case 22:
                sendType = 74;
                break;
            case 23:
                sendType = 75;
                break;
            case 24:
                sendType = 76;
                break;
            case 25:
                sendType = 77;
                break;
            case 26:
                sendType = 78;
                break;
            case 28:
                sendType = 79;
                break;
            case 30:
                sendType = 87;
                break;
            case 32:
                sendType = 81;
                break;
            case 33:
                sendType = 82;
                break;
            case 34:
                sendType = 83;
                break;
            case 39:
                sendType = 85;
                break;
            case 41:
                sendType = 86;
                break;
            case 44:
                sendType = 88;
                break;
            case 45:
                sendType = 89;
                break;
            // Unmapped types stay 0, which jointSendData does not handle, so such beans never
            // produce a reply.
            default:
                break;
        }
        return sendType;
    }

    /**
     * Combines a big-endian array of length 4 into an int.
     */
    public static int bytesToInt(byte[] bs) {
        // Big-endian: {0x00, 0x00, 0x01, 0x2C} gives 256 + 44 = 300. The array must hold at least
        // 4 bytes; only the first 4 are read.
        int accum = 0;
        accum = accum | (bs[0] & 0xff) << 24;
        accum = accum | (bs[1] & 0xff) << 16;
        accum = accum | (bs[2] & 0xff) << 8;
        accum = accum | bs[3] & 0xff;
        return accum;
    }

    /**
     * combining data to send
     */
    public byte[] jointSendData(TelecontrolBean device) {
        SinkLog.i(TAG, "jointSendData... ");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        switch (device.sendType) {
            case 64:
            case 65:
            case 66:
            case 67:
                try {
                    // Header-only frames: 4 length bytes plus 1 type byte gives 5.
                    dataOutputStream.writeInt(5);
                    dataOutputStream.write(device.sendType);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 68:
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    // writeByte keeps only the low 8 bits of the parsed value: "300" goes out as
                    // 44, and "-1" as 0xFF.
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 69:
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 70:
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 71:
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // The declared length uses the UTF-8 byte count, not the character count:
                    // "abc" gives 5 + 3 = 8. The body is written with the default charset, which
                    // is UTF-8 on Android, so the two agree there.
                    byte[] outByte = device.out[0].getBytes("UTF8");
                    int totalByteNum = 5;
                    if (outByte != null) {
                        totalByteNum += outByte.length;
                    }
                    dataOutputStream.writeInt(totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 72:
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    // The speed string is encoded back to its code: "1.5" becomes 4, and an
                    // unlisted speed such as "1.1" becomes 2.
                    dataOutputStream.write(speedToCode(Float.parseFloat(device.out[0])));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 73:
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 74:
            case 75:
            case 77:
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 76:
                try {
                    if (device.out[0] == null) {
                        return null;
                    }
                    if (device.out.length < 1) {
                        return null;
                    }
                    // 13 is 5 header bytes plus two 4-byte big-endian ints taken from out[0] and
                    // out[1].
                    dataOutputStream.writeInt(13);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(intToBytes(Integer.parseInt(device.out[0])));
                    dataOutputStream.write(intToBytes(Integer.parseInt(device.out[1])));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 78: {
                try {
                    if (device.out == null || device.out.length < 2) {
                        SinkLog.w(TAG, "jointSendData device.out is error");
                        return null;
                    }

                    if (device.picData == null || device.picData.length < 0) {
                        SinkLog.w(TAG, "jointSendData device.picData is error");
                        return null;
                    }

                    // The declared length is getDataLength, which is the UTF-8 lengths of all out
                    // strings plus 5, plus the image bytes. With out {"1", "2"} that is 1 + 1 + 5
                    // = 7, matching the header and the two single bytes written below, followed by
                    // the image.
                    int totalByteNum = getDataLength(device);
                    dataOutputStream.writeInt(totalByteNum + device.picData.length);
                    dataOutputStream.write((byte) device.sendType);

                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeByte(Integer.parseInt(device.out[1]));
                    if (device.picData != null) {
                        dataOutputStream.write(device.picData);
                    }
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 79:
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    byte[] outByte = device.out[0].getBytes("UTF8");
                    int totalByteNum = 5;
                    if (outByte != null) {
                        totalByteNum += outByte.length;
                    }
                    dataOutputStream.writeInt(totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 81:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    if (device.out.length < 4) {
                        return null;
                    }

                    // 9 is 5 header bytes plus four single-byte values from out[0] to out[3].
                    dataOutputStream.writeInt(9);
                    dataOutputStream.write((byte) device.sendType);

                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));

                    dataOutputStream.writeByte(Integer.parseInt(device.out[1]));

                    dataOutputStream.writeByte(Integer.parseInt(device.out[2]));

                    dataOutputStream.writeByte(Integer.parseInt(device.out[3]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 82:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    if (device.out.length < 8) {
                        return null;
                    }

                    // Each field goes out as a 1-byte length followed by its bytes; 13 is 5 header
                    // bytes plus 8 length bytes, so eight one-character fields give 13 + 8 = 21.
                    // The length array holds 8 entries, so more than eight out values throw and
                    // the catch leaves a null return.
                    int[] infoByteLen = new int[8];
                    int totalByteNum = 0;
                    for (int i = 0; i < device.out.length; i++) {
                        byte[] outByte = device.out[i].getBytes("UTF8");
                        infoByteLen[i] = outByte.length;
                        totalByteNum += outByte.length;
                    }
                    dataOutputStream.writeInt(13 + totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    for (int i = 0; i < device.out.length; i++) {
                        dataOutputStream.writeByte(infoByteLen[i]);
                        dataOutputStream.write(device.out[i].getBytes());
                    }
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 83:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // Layout: type, a constant 1, out[0] as one byte, a 1-byte length with out[1],
                    // then a 2-byte length with out[2]. The fixed part is 4 + 1 + 1 + 1 + 1 + 2 =
                    // 10, so "ab" and "xyz" give 15.
                    byte[] firstBytes = device.out[1].getBytes("UTF8");
                    int firstLength = firstBytes.length;
                    byte[] secondBytes = device.out[2].getBytes("UTF8");
                    int secondLength = secondBytes.length;
                    dataOutputStream.writeInt(firstLength + 10 + secondLength);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.writeByte(1);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeByte(firstLength);
                    dataOutputStream.write(firstBytes);
                    // The second field gets a 2-byte length, so it can exceed the 255-byte limit
                    // of the 1-byte length used for the first.
                    dataOutputStream.writeShort(secondLength);
                    dataOutputStream.write(secondBytes);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + "out:" + device.out[0] + " out1:" + device.out[1] + " out2:" + device.out[2]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 84:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // 6 is 5 header bytes plus one byte from out[0].
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData TE_SEND_INFO_UPDATE_PRO length: " + data.length);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 85:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    if (device.out.length < 4) {
                        return null;
                    }

                    // 11 is 5 header bytes plus one length byte for each of six fields. The first
                    // three fields are written as raw text after their length; from the fourth on,
                    // the value is parsed and written as a single byte while its length byte still
                    // holds the string's UTF-8 length. The length array holds 6 entries, so more
                    // than six out values throw and end in a null return.
                    int[] infoByteLen = new int[6];
                    int totalByteNum = 0;
                    for (int i = 0; i < device.out.length; i++) {
                        byte[] outByte = device.out[i].getBytes("UTF8");
                        infoByteLen[i] = outByte.length;
                        totalByteNum += outByte.length;
                    }
                    dataOutputStream.writeInt(11 + totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    for (int i = 0; i < device.out.length; i++) {
                        dataOutputStream.writeByte(infoByteLen[i]);
                        if (i < 3) {
                            dataOutputStream.write(device.out[i].getBytes());
                        } else {
                            dataOutputStream.writeByte(Integer.parseInt(device.out[i]));
                        }
                        SinkLog.i(TAG, "jointSendData " + device.sendType + "out:" + device.out[i]);
                    }
                    byte[] data = byteArrayOutputStream.toByteArray();
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 86:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // 7 is 5 header bytes, a constant 1 and one byte from out[0].
                    dataOutputStream.writeInt(7);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(1);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 87: {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    if (device.out[1] == null) {
                        return null;
                    }
                    byte[] listBytes = device.out[1].getBytes("UTF8");
                    // 7 covers the header, the constant 1 and the out[0] byte, and 2 more covers
                    // the short length of the list; a two-byte list string gives 11.
                    int totalByteNum = 7;
                    totalByteNum += 2;
                    if (listBytes != null) {
                        totalByteNum += listBytes.length;
                    }
                    dataOutputStream.writeInt(totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(1);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeShort(listBytes.length);
                    dataOutputStream.write(listBytes);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " listBytes:" + device.out[1]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 88:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // Same text layout as 71 and 79: the header, then the UTF-8 bytes of out[0],
                    // so "ok" gives 7.
                    byte[] outByte = device.out[0].getBytes("UTF8");
                    int totalByteNum = 5;
                    if (outByte != null) {
                        totalByteNum += outByte.length;
                    }
                    dataOutputStream.writeInt(totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            case 89:
            {
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // Same text layout as 88; only the type byte differs.
                    byte[] outByte = device.out[0].getBytes("UTF8");
                    int totalByteNum = 5;
                    if (outByte != null) {
                        totalByteNum += outByte.length;
                    }
                    dataOutputStream.writeInt(totalByteNum);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    byte[] data = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeByteStream(byteArrayOutputStream);
                    closeDataStream(dataOutputStream);
                    return data;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            }
            default:
                break;
        }

        // Reached on an unknown sendType or after a caught failure inside a case; either way no
        // partial frame is returned.
        closeByteStream(byteArrayOutputStream);
        closeDataStream(dataOutputStream);
        return null;
    }

    private void closeDataStream(DataOutputStream dataOutputStream) {
        // Helpers that close streams and log any exception instead of throwing, so a close failure
        // never replaces the frame being returned.
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void closeByteStream(ByteArrayOutputStream byteArrayOutputStream) {
        if (byteArrayOutputStream != null) {
            try {
                // Closing a ByteArrayOutputStream has no effect on its buffer; toByteArray has
                // already copied the frame by this point.
                byteArrayOutputStream.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }
    }

    private int getDataLength(TelecontrolBean device) throws UnsupportedEncodingException {
        // Sums the UTF-8 byte counts of every out entry and adds the 5 header bytes; a null entry
        // throws, which the case 78 catch turns into a null frame.
        int totalLength = 0;
        for (int i = 0; i < device.out.length; i++) {
            byte[] outByte = device.out[i].getBytes("UTF8");
            totalLength += outByte.length;
        }
        return totalLength + 5;
    }

    /**
     * The Int-type data to be sent is converted into an array of length 4.
     */
    public byte[] intToBytes(int num) {
        // Inverse of bytesToInt, big-endian: 300 becomes {0, 0, 1, 44}, and -1 becomes four 0xFF
        // bytes.
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) ((num >> 8 * (3 - i)) & 0xff);
        }
        return b;
    }

    public float codeToSpeed(int code) {
        // Codes 0 to 6 map to 0.5 through 2.0 in 0.25 steps, with 2 meaning normal speed; any
        // other code also falls back to 1.0.
        float speed = 1.0f;
        switch (code) {
            case 0:
                speed = 0.50f;
                break;
            case 1:
                speed = 0.75f;
                break;
            case 2:
                speed = 1.00f;
                break;
            case 3:
                speed = 1.25f;
                break;
            case 4:
                speed = 1.50f;
                break;
            case 5:
                speed = 1.75f;
                break;
            case 6:
                speed = 2.00f;
                break;
        }
        return speed;
    }

    public int speedToCode(float speed) {
        int code = 2;
        // BigDecimal.valueOf(float) widens the value to double and goes through its decimal
        // string, and compareTo ignores scale, so 1.5f matches 1.50f exactly. All seven speeds are
        // exact in binary, so the equality checks hold.
        BigDecimal speedBD = BigDecimal.valueOf(speed);
        if (speedBD.compareTo(BigDecimal.valueOf(0.50f)) == 0) {
            code = 0;
        } else if (speedBD.compareTo(BigDecimal.valueOf(0.75f)) == 0) {
            code = 1;
        } else if (speedBD.compareTo(BigDecimal.valueOf(1.00f)) == 0) {
            code = 2;
        } else if (speedBD.compareTo(BigDecimal.valueOf(1.25f)) == 0) {
            code = 3;
        } else if (speedBD.compareTo(BigDecimal.valueOf(1.50f)) == 0) {
            code = 4;
        } else if (speedBD.compareTo(BigDecimal.valueOf(1.75f)) == 0) {
            code = 5;
        } else if (speedBD.compareTo(BigDecimal.valueOf(2.00f)) == 0) {
            // A speed that matches none of the seven steps keeps the default code 2, the same as
            // 1.0.
            code = 6;
        }
        return code;
    }
}
