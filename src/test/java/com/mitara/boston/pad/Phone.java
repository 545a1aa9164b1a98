package com.mitara.boston.pad;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
 * posts and serves files, and the phone's requests to the pad.
 */
public final class Phone implements AutoCloseable {
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Phone(File served) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6789), 0);
        server.createContext("/cmd", x -> {
            try {
                received.add(new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            reply(x, 200, "{}".getBytes());
        });
        server.createContext("/files/", x -> {
            File f = new File(served, x.getRequestURI().getPath().substring(7));
            if (f.isFile()) {
                reply(x, 200, Files.readAllBytes(f.toPath()));
            } else {
                reply(x, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** That field of each command of that type that the pad has posted so far, without repeats in a row. */
    public List<Integer> statuses(int type, String field) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (JSONObject cmd : received) {
            int value = cmd.getJSONObject("payload").optInt(field);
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
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            InputStream error = c.getErrorStream();
            return c.getResponseCode() + " " + (error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JSONObject cmd(int port, String json) throws IOException, JSONException {
        return new JSONObject(request("POST", port, "/cmd", "application/json", json.getBytes()));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
