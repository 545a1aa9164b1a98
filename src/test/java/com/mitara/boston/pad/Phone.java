/*
 * Stands in for the phone in pad tests, on the loopback address only. The constructor starts an
 * HTTP server whose /cmd handler records every JSON command the pad posts into received, and whose
 * /files/ handler serves files from a given folder. statuses later reads those recorded commands.
 * The static helpers go the other way: request and cmd call the pad's command server, and cast
 * waits for the pad's cast receiver and casts to it. close must be called to free port 6789 for
 * the next test.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's side of the command link on this machine's loopback address: its own command server
 * on port 6789 (so the pad's server moves on to the next port), which keeps the commands the pad
 * posts and serves files, and the phone's requests and casts to the pad.
 */
public final class Phone implements AutoCloseable {
    /**
     * A copy-on-write list, because the server's handler thread appends to it while the test
     * thread iterates it in statuses.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Phone(File served) throws Exception {
        // A backlog of 0 takes the system default. If port 6789 is already bound, the constructor
        // throws.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6789), 0);
        server.createContext("/cmd", x -> {
            try {
                // A body that is not JSON becomes an IOException, so that command is not recorded
                // and no reply is written.
                received.add(new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // Every recorded command gets the same empty JSON object back.
            reply(x, 200, "{}".getBytes());
        });
        server.createContext("/files/", x -> {
            // substring(7) drops the seven characters of "/files/", so "/files/ota.zip" resolves
            // to ota.zip inside the served folder.
            File f = new File(served, x.getRequestURI().getPath().substring(7));
            if (f.isFile()) {
                reply(x, 200, Files.readAllBytes(f.toPath()));
            } else {
                // Directories and missing paths both get a 404 with an empty body.
                reply(x, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange x, int code, byte[] body) throws IOException {
        // With the HttpServer API, a length of 0 selects chunked encoding. Closing the stream then
        // ends an empty body.
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** That field of each command of that type that the pad has posted so far, without repeats in a row. */
    public List<Integer> statuses(int type, String field) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (JSONObject cmd : received) {
            // payload is read before the type is checked, so any recorded command without a
            // payload makes this throw. A missing field counts as 0.
            int value = cmd.getJSONObject("payload").optInt(field);
            // The list item is unboxed, so != compares numbers. For example, values 1,1,2,2,1 give
            // [1,2,1].
            if (cmd.optInt("type") == type && (out.isEmpty() || out.get(out.size() - 1) != value)) {
                out.add(value);
            }
        }
        return out;
    }

    /** Sends a request to the pad's command server and returns the answer's body. */
    public static String request(String method, int port, String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.getOutputStream().write(body);
        }
        try {
            // For an error status getInputStream throws, and the caller gets the code plus the
            // error body instead. An empty error body gives "404 ".
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            InputStream error = c.getErrorStream();
            return c.getResponseCode() + " " + (error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JSONObject cmd(int port, String json) throws IOException, JSONException {
        // An error answer such as "404 ..." is not JSON, so this throws JSONException.
        return new JSONObject(request("POST", port, "/cmd", "application/json", json.getBytes()));
    }

    /** The port that the pad's cast receiver listens on, 0 while it does not. */
    public static int receiverPort() {
        ServerInfo info = LelinkManager.getInstance().iBPI == null ? null
                : (ServerInfo) LelinkManager.getInstance().iBPI.getOption(65559);
        return info == null ? 0 : info.serverPort;
    }

    /** Once the pad's cast receiver listens, the phone casts a video to it and the pad is CASTING; returns the sender's connection. */
    public static Socket cast(Host host) throws Exception {
        int port = 0;
        // Polls up to 100 times, letting the host run 100 ms each time, which is about ten
        // seconds.
        for (int i = 0; i < 100 && port == 0; i++) {
            host.run(100);
            port = receiverPort();
        }
        assertTrue("receiver listening", port > 0);
        Socket sender = new Socket(InetAddress.getLoopbackAddress(), port);
        sender.setSoTimeout(10000);
        // The receiver reads one line per command and must answer with the line OK.
        sender.getOutputStream().write("CAST video http://127.0.0.1:1/v.mp4 0 Clip\n".getBytes());
        assertEquals("OK", new BufferedReader(new InputStreamReader(sender.getInputStream())).readLine());
        // The wait may end without CASTING; the assert after it is what fails the test in that
        // case.
        host.until(() -> LiveDataRepo.INSTANCE.getConnectionStateData().getValue() == ConnectionState.CASTING, 5000);
        assertEquals(ConnectionState.CASTING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
        return sender;
    }

    @Override
    public void close() {
        // A delay of 0 releases the port at once.
        server.stop(0);
    }
}
