// Stand-in for the cast SDK's native library liblelink (protocol.Bridge's native methods), which
// cannot be had here: a Robolectric shadow, registered in src/test/resources/robolectric.properties
// (shadows=..., instrumentedPackages=com.hpplay.sdk.sink.protocol), so each native method of Bridge
// runs the @Implementation of the same signature below.
// The library counts as installed and reports VERSION, the BU version the module expects; a test may
// set installed = false, after which every native call throws UnsatisfiedLinkError.
// _startServer listens on loopback only, on InParameters.port (else the first free port of serverPorts,
// else any port) and reports 201 with that port, or 206 when it cannot bind; _stopServer closes and
// reports 202. Reports come from the stand-in's own threads, as from native ones.
// A sender: one TCP connection, one UTF-8 request a line, words split by spaces; each request is
// answered "OK" or "ERR <reason>". The session ID of a sender is "<ip>:<port>" of its connection.
//   CONNECT <uid> [name]                                  connect event (400)
//   CAST <video|audio|photo> <url> [<start s> [title]]    cast event (203), a Lelink URL push
//   PLAY | PAUSE | STOP | SEEK <s> | VOLUME <0-100>       control events 101/102/103/104/107 of its last cast
//   AUTHCODE                                              in the random auth mode: the library picks a code, shown (500)
//   AUTH <password or code>                               lets this connection in when the auth mode needs it (fixed:
//                                                         the app's password; random: the code shown, then hidden (501))
//   PASS <message>                                        pass-through message to the SDK
//   MIRROR [<width> <height>]                             cast event (203) of a Lelink screen mirror (cast type
//                                                         mirror, video), the size its frames have (default 1920x1080)
//   MIRROR audio                                          cast event (203) of that mirror's sound (cast type mirror,
//                                                         audio); it stops with the mirror
//   FRAME <sent ms> <base64 H.264>                        a frame of that mirror, handed to its player's stand-in
//                                                         (player.ShadowMirrorPlayer, as the library's own player reads it)
//   AUDIO <sent ms> <base64 PCM or AAC>                   sound of that mirror, handed to its audio player's stand-in
// With an auth mode other than free (Bridge.AUTH_MODE_*), CONNECT, CAST and MIRROR of a connection that AUTH has not
// let in get "ERR auth needed"; CAST and MIRROR get "ERR not ready" or "ERR denied" as the SDK's checks answer.
// The receiver's commands for a session are written on its sender's connection as lines:
//   START, PAUSE, STOP <type>, COMPLETE, LOAD, DURATION <n>, POSITION <n>, INFO <what> <extra>,
//   VOLUME <max> <current>, SEEKSTART <from>, SEEKCOMPLETE <to>, PASS <content>
// A sender that hangs up during a cast stops it (103); a receiver stop other than STOP_REMOTE_PLAYER
// closes the connection.
package com.hpplay.sdk.sink.protocol;

import com.hpplay.sdk.sink.player.ShadowMirrorPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

@Implements(Bridge.class)
public class ShadowBridge {
    private static final String TAG = "ShadowBridge";
    /** The BU version this library belongs to (ModuleLoader's BU_VERSION, the update folder's name). */
    public static final String VERSION = "22524";
    /** Whether the library is installed; a test's own call may turn it off. */
    public static volatile boolean installed = true;

    @RealObject
    private Bridge bridge;
    private InParameters in;
    private ServerSocket server;
    private final Map<String, Sender> senders = new ConcurrentHashMap<>();
    private final List<String> broadcastIps = new ArrayList<>();
    /** What the setters gave, by name. */
    private final Map<String, Object> kept = new HashMap<>();
    /** The auth mode (Bridge.AUTH_MODE_*), and the password or picked code that lets a sender in (none yet: null). */
    private volatile int authMode;
    private volatile String authCode;

    private static void lib() {
        if (!installed) {
            throw new UnsatisfiedLinkError("dlopen failed: library \"liblelink.so\" not found");
        }
    }

    /** The answer of a call, once the library is found loaded. */
    private static <T> T lib(T answer) {
        lib();
        return answer;
    }

    private int keep(String name, Object value) {
        kept.put(name, lib(value));
        return 0;
    }

    private int broadcastIps(Runnable change) {
        lib();
        change.run();
        return 0;
    }

    private OutParameters event(int what) {
        OutParameters out = new OutParameters();
        out.what = what;
        out.deviceName = in.deviceName;
        out.dlnaName = in.dlnaName;
        out.regType = in.regType;
        return out;
    }

    private static void thread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reports from a thread of its own, as the library's threads do. */
    private void report(OutParameters out) {
        thread("lelink-notify", () -> bridge.notify(out));
    }

    @Implementation
    protected void _finalize() {
        lib();
        close();
    }

    @Implementation
    protected int _initServer(InParameters in) {
        this.in = lib(in);
        return _changeAuthMode(in.authMode, in.authPwd);
    }

    @Implementation
    protected int _startServer() {
        lib();
        close();
        int[] ports = in.port > 0 ? new int[]{in.port} : in.serverPorts != null ? in.serverPorts : new int[]{0};
        for (int port : ports) {
            try {
                server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                break;
            } catch (IOException e) {
                SinkLog.w(TAG, "bind " + port + " failed " + e);
            }
        }
        if (server == null) {
            OutParameters out = event(Bridge.WHAT_PORT_ERROR);
            out.extra = in.port;
            report(out);
            return -1;
        }
        ServerSocket socket = server;
        OutParameters started = started();
        SinkLog.i(TAG, "listening on " + socket.getLocalSocketAddress());
        thread("lelink-server", () -> {
            bridge.notify(started);
            try {
                while (true) {
                    thread("lelink-sender", new Sender(socket.accept()));
                }
            } catch (IOException e) {
                SinkLog.i(TAG, "server closed " + e);
            }
        });
        return 0;
    }

    private OutParameters started() {
        OutParameters out = event(Bridge.WHAT_SERVER_STARTED);
        out.port = server.getLocalPort();
        return out;
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            SinkLog.w(TAG, e);
        }
    }

    private void close() {
        close(server);
        server = null;
        for (Sender sender : senders.values()) {
            sender.cast = null;
            close(sender.socket);
        }
    }

    @Implementation
    protected int _stopServer() {
        lib();
        close();
        report(event(Bridge.WHAT_SERVER_STOPED));
        return 0;
    }

    @Implementation
    protected int _publishService(InParameters in) { return keep("publish " + in.regType, in); }

    /** The service comes back under the new name, reported as started again. */
    @Implementation
    protected int _changeDeviceName(String name) {
        lib();
        in.deviceName = name;
        if (server != null) {
            report(started());
        }
        return 0;
    }

    @Implementation
    protected int _changeAuthMode(int mode, String pwd) {
        lib();
        authMode = mode;
        authCode = mode == Bridge.AUTH_MODE_FIXED ? pwd : null;
        return 0;
    }

    @Implementation
    protected int _changeTeleControlPort(int port) { return keep("teleControlPort", port); }

    @Implementation
    protected int _setMaxFps(int fps) { return keep("maxFps", fps); }

    @Implementation
    protected int _setResolution(int width, int height) { return keep("width", width) + keep("height", height); }

    private int send(String sessionID, String line) {
        lib();
        Sender sender = senders.get(sessionID);
        if (sender == null) {
            SinkLog.w(TAG, "no sender for " + sessionID + ": " + line);
            return -1;
        }
        sender.write(line);
        return 0;
    }

    @Implementation
    protected int _setVolume(String id, int max, int current) { return send(id, "VOLUME " + max + " " + current); }

    @Implementation
    protected int _setDuration(String id, int duration) { return send(id, "DURATION " + duration); }

    @Implementation
    protected int _setCurrentPosition(String id, int position) { return send(id, "POSITION " + position); }

    @Implementation
    protected int _setInfo(String id, int what, int extra) { return send(id, "INFO " + what + " " + extra); }

    @Implementation
    protected int _load(String id) { return send(id, "LOAD"); }

    @Implementation
    protected int _start(String id) { return send(id, "START"); }

    @Implementation
    protected int _pause(String id) { return send(id, "PAUSE"); }

    @Implementation
    protected int _stop(String sessionID, int type) {
        int ret = send(sessionID, "STOP " + type);
        Sender sender = senders.get(sessionID);
        if (sender != null) {
            sender.cast = null;
            if (type != Bridge.STOP_REMOTE_PLAYER) {
                close(sender.socket);
            }
        }
        return ret;
    }

    @Implementation
    protected int _complete(String id) { return send(id, "COMPLETE"); }

    @Implementation
    protected int _seekStart(String id, int from) { return send(id, "SEEKSTART " + from); }

    @Implementation
    protected int _seekComplete(String id, int to) { return send(id, "SEEKCOMPLETE " + to); }

    @Implementation
    protected int _sendPassThroughData(String from, String content, int length) { return send(from, "PASS " + content); }

    @Implementation
    protected int _addBroadcastIp(String ip) { return broadcastIps(() -> broadcastIps.add(ip)); }

    @Implementation
    protected int _removeBroadcastIp(String ip) { return broadcastIps(() -> broadcastIps.remove(ip)); }

    @Implementation
    protected int _clearBroadcastIp() { return broadcastIps(broadcastIps::clear); }

    @Implementation
    protected String[] _getBroadcastIpList() { return lib(broadcastIps.toArray(new String[0])); }

    @Implementation
    protected int _setPreemptMode(int mode) { return keep("preemptMode", mode); }

    @Implementation
    protected void _setHisiDonglePlayerMode(int type) { keep("hisiDonglePlayerMode", type); }

    /** Nothing is published over mDNS here, so there are no publish records. */
    @Implementation
    protected String _getPublishInfo(int type) { return lib(null); }

    @Implementation
    protected String _getLelinkSoInfo(int type) { return lib(type == Bridge.INFO_TYPE_VERSION ? VERSION : ""); }

    /** One sender's connection: reads its requests, and carries the receiver's commands back. */
    private class Sender implements Runnable {
        final Socket socket;
        final String ip;
        final String sessionID;
        String uid;
        String name;
        volatile OutParameters cast;
        /** The sound of the mirror, stopped with it. */
        volatile OutParameters sound;
        int casts;
        /** Whether AUTH let this connection in. */
        boolean authorised;

        Sender(Socket socket) {
            this.socket = socket;
            ip = socket.getInetAddress().getHostAddress();
            sessionID = ip + ":" + socket.getPort();
            senders.put(sessionID, this);
        }

        synchronized void write(String line) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            } catch (IOException e) {
                SinkLog.w(TAG, "write to " + sessionID + " failed " + e);
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] words = line.trim().split(" ", 2);
                    String error;
                    try {
                        error = handle(words[0].toUpperCase(), words.length > 1 ? words[1].trim() : "");
                    } catch (Exception e) {
                        error = e.toString();
                    }
                    write(error == null ? "OK" : "ERR " + error);
                }
            } catch (IOException e) {
                SinkLog.i(TAG, "sender " + sessionID + " gone " + e);
            }
            senders.remove(sessionID);
            control(Bridge.WHAT_CONTROL_STOPPED, 0);
            close(socket);
        }

        /** @return null when done, else the reason of the refusal */
        private String handle(String command, String value) throws Exception {
            String[] args = value.split(" ", 4);
            switch (command) {
                case "CONNECT": {
                    if (value.isEmpty()) {
                        return "usage: CONNECT <uid> [name]";
                    }
                    if (needsAuth()) {
                        return "auth needed";
                    }
                    String[] parts = value.split(" ", 2);
                    uid = parts[0];
                    name = parts.length > 1 ? parts[1] : null;
                    OutParameters out = event(Bridge.WHAT_CONNECT_REPORT);
                    JSONObject device = new JSONObject().put("cu", uid);
                    if (name != null) {
                        device.put("name", URLEncoder.encode(name, "utf-8"));
                    }
                    out.sourceInfo = device.toString().getBytes(StandardCharsets.UTF_8);
                    bridge.notify(out);
                    return null;
                }
                case "CAST": {
                    // audio 101, video 102, photo 103
                    int mime = Bridge.MIMETYPE_AUDIO + Arrays.asList("audio", "video", "photo").indexOf(args[0].toLowerCase());
                    if (mime < Bridge.MIMETYPE_AUDIO || args.length < 2) {
                        return "usage: CAST <video|audio|photo> <url> [<start s> [title]]";
                    }
                    String refused = refused();
                    if (refused != null) {
                        return refused;
                    }
                    OutParameters out = event(Bridge.WHAT_SERVER_CAST);
                    out.protocol = Bridge.PROTOCOL_LELINK;
                    out.castType = Bridge.CASTTYPE_URL;
                    out.mimeType = mime;
                    out.urlID = String.valueOf(++casts);
                    out.url = args[1];
                    out.position = args.length > 2 ? Integer.parseInt(args[2]) : 0;
                    out.mediaTitle = args.length > 3 ? args[3] : null;
                    cast = out;
                    bridge.notify(out);
                    return null;
                }
                case "MIRROR": {
                    String refused = refused();
                    if (refused != null) {
                        return refused;
                    }
                    OutParameters out = event(Bridge.WHAT_SERVER_CAST);
                    out.protocol = Bridge.PROTOCOL_LELINK;
                    out.castType = Bridge.CASTTYPE_MIRROR;
                    out.urlID = String.valueOf(++casts);
                    if (args[0].equalsIgnoreCase("audio")) {
                        out.mimeType = Bridge.MIMETYPE_AUDIO;
                        sound = out;
                        bridge.notify(out);
                        return null;
                    }
                    out.mimeType = Bridge.MIMETYPE_VIDEO;
                    ShadowMirrorPlayer.sizes.put(sessionID, value.isEmpty() ? new int[]{1920, 1080}
                            : new int[]{Integer.parseInt(args[0]), Integer.parseInt(args[1])});
                    cast = out;
                    bridge.notify(out);
                    return null;
                }
                case "FRAME":
                    return ShadowMirrorPlayer.frame(sessionID, Base64.getDecoder().decode(args[1]), Long.parseLong(args[0])) ? null : "no mirror";
                case "AUDIO":
                    return ShadowMirrorPlayer.audio(sessionID, Base64.getDecoder().decode(args[1]), Long.parseLong(args[0])) ? null : "no mirror sound";
                case "PLAY":
                    return control(Bridge.WHAT_CONTROL_PLAYED, 0);
                case "PAUSE":
                    return control(Bridge.WHAT_CONTROL_PAUSED, 0);
                case "STOP":
                    return control(Bridge.WHAT_CONTROL_STOPPED, 0);
                case "SEEK":
                    return control(Bridge.WHAT_CONTROL_SEEKTO, Integer.parseInt(value));
                case "VOLUME":
                    return control(Bridge.WHAT_CONTROL_SETVOLUME, Integer.parseInt(value));
                case "AUTHCODE": {
                    if (authMode != Bridge.AUTH_MODE_RANDOM) {
                        return "no auth code in this mode";
                    }
                    authCode = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
                    OutParameters out = event(Bridge.WHAT_AUTHCODE_START);
                    out.pinCode = authCode;
                    bridge.notify(out);
                    return null;
                }
                case "AUTH": {
                    if (authCode == null || !authCode.equals(value)) {
                        return "wrong code";
                    }
                    authorised = true;
                    if (authMode == Bridge.AUTH_MODE_RANDOM) { // a code serves once
                        authCode = null;
                        bridge.notify(event(Bridge.WHAT_AUTHCODE_STOP));
                    }
                    return null;
                }
                case "PASS":
                    bridge.notifyPassThroughData(sessionID, ip, value);
                    return null;
                default:
                    return "unknown request " + command;
            }
        }

        private boolean needsAuth() {
            return authMode != Bridge.AUTH_MODE_FREE && !authorised;
        }

        /** @return null when this sender may cast now, else the reason of the refusal */
        private String refused() {
            if (needsAuth()) {
                return "auth needed";
            }
            if (Bridge.checkCastReady() != Bridge.CAST_READY) {
                return "not ready";
            }
            SourceInfo source = new SourceInfo();
            source.sourceUid = uid;
            source.sourceIp = ip;
            return Bridge.isLocalUserDenied(source) == 1 ? "denied" : null;
        }

        /** An event of this sender's session. */
        private OutParameters event(int what) {
            OutParameters out = ShadowBridge.this.event(what);
            out.sessionID = sessionID;
            out.sourceIp = ip;
            out.sourceUid = uid;
            out.sourceDeviceName = name;
            out.sourceDeviceType = Bridge.DEVICE_UNKNOWN;
            return out;
        }

        /** A control event for the sender's last cast; a stop ends that cast. */
        private String control(int what, int value) {
            OutParameters last = cast;
            if (last == null) {
                return "no cast";
            }
            OutParameters out = last.clone();
            out.what = what;
            if (what == Bridge.WHAT_CONTROL_SEEKTO) {
                out.position = value;
            } else if (what == Bridge.WHAT_CONTROL_SETVOLUME) {
                out.volume = value;
            } else if (what == Bridge.WHAT_CONTROL_STOPPED) {
                out.stopReason = Bridge.STOP_REASON_NORMAL;
                cast = null;
                OutParameters mirrorSound = sound;
                if (mirrorSound != null && last.castType == Bridge.CASTTYPE_MIRROR) {
                    sound = null;
                    OutParameters stop = mirrorSound.clone();
                    stop.what = what;
                    stop.stopReason = Bridge.STOP_REASON_NORMAL;
                    bridge.notify(stop);
                }
            }
            bridge.notify(out);
            return null;
        }
    }
}
