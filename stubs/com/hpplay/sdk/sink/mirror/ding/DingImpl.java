// Stand-in for the Ding mirror plugin's class (shipped as asset ding.dat, unpacked to hpplay-ding-dex.jar and loaded
// by mirror.ding.DingEntrance through a DexClassLoader), which cannot be had here. An ISupport that MirrorProxy
// drives: setCallback keeps the ICallback; startServer (10002) listens on loopback at any free port (port, for the
// test's sender; the receiver itself takes 52245 in Ding mode) and reports 30007 (or the error 30000/10000 when it cannot bind); stopServer (10003) closes it and reports 30008;
// the other actions and options are kept; the cast code (option 20000) comes from Ding's cloud, not here: none.
// A sender on that port sends one request a line, answered "OK":
//   MIRROR <session>                  video start (30001)
//   FRAME <pts ms> <base64 H.264>     a video frame of that session (30003)
//   STOP                              video stop (30005)
package com.hpplay.sdk.sink.mirror.ding;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DingImpl implements ISupport {
    private static final String TAG = "DingImpl";
    /** The port the plugin's server listens on. */
    public static volatile int port;
    private ICallback callback;
    private ServerSocket server;

    @Override
    public Object setOption(OptionParameter parameter) {
        return null;
    }

    @Override
    public Object getOption(OptionParameter parameter) {
        return null;
    }

    @Override
    public void setCallback(ICallback iCallback) {
        callback = iCallback;
    }

    private void report(int what, Object... values) {
        CallbackParameter parameter = new CallbackParameter();
        parameter.callback = what;
        parameter.values = values;
        callback.onCallback(parameter);
    }

    @Override
    public Object performAction(ActionParameter parameter) {
        SinkLog.i(TAG, "performAction " + parameter.action);
        try {
            if (parameter.action == 10002) {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                port = server.getLocalPort();
                ServerSocket socket = server;
                Thread thread = new Thread(() -> accept(socket), "ding-server");
                thread.setDaemon(true);
                thread.start();
                report(30007);
            } else if (parameter.action == 10003 && server != null) {
                server.close();
                server = null;
                report(30008);
            }
        } catch (IOException e) {
            SinkLog.w(TAG, e);
            report(30000, 10000);
        }
        return null;
    }

    private void accept(ServerSocket socket) {
        try {
            while (true) {
                Socket sender = socket.accept();
                Thread thread = new Thread(() -> serve(sender), "ding-sender");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            SinkLog.i(TAG, "server closed " + e);
        }
    }

    private void serve(Socket sender) {
        String session = null;
        try (Socket s = sender) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream os = s.getOutputStream();
            for (String line; (line = reader.readLine()) != null; ) {
                String[] words = line.trim().split(" ");
                if (words[0].equals("MIRROR")) {
                    session = words[1];
                    report(30001, session);
                } else if (words[0].equals("FRAME")) {
                    report(30003, session, Base64.getDecoder().decode(words[2]), Long.parseLong(words[1]));
                } else if (words[0].equals("STOP")) {
                    report(30005, session);
                }
                os.write("OK\n".getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (IOException e) {
            SinkLog.i(TAG, "sender gone " + e);
        }
    }
}
