/*
 * Runs an embedded NanoHTTPD server for the sink. It answers GET probes, publishes the stored
 * service TXT records as JSON, serves files from the three hpplay folders and the log file, and
 * serves the QR redirect pages, while POST requests go to the session's conference object. serve()
 * dispatches by method and handleGetRequest() dispatches by URI. Every file-serving path ends in
 * serveFile(), which handles the ETag, Range and conditional GET headers. Settings come from the
 * Preference and Session singletons and are read again on each request, never cached here.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.logwriter.LogWriter;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacAddressUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context is used only for the MAC address and domain-name lookups in the DnsTxtInfo reply.
 */
public class LelinkHttpServer extends NanoHTTPD {
    private static final String logTag = "LelinkHTTPD";

    private Context context;
    /** ports of the conference services, set before start in conference builds */
    private int[] allowedPorts;

    LelinkHttpServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        SinkLog.i(logTag, "hostName:" + session.getRemoteHostName() + "\n" + "url:" + session.getUri());

        Response response;

        Method method = session.getMethod();
        // Only GET and POST get custom handling here; any other method falls through to
        // NanoHTTPD's base serve().
        if (method.equals(Method.GET)) {
            response = handleGetRequest(session);
        } else if (method.equals(Method.POST)) {
            response = handlePostRequest(session);
        } else {
            //处理其余请求
            response = super.serve(session);
        }
        return response;

    }

    /**
     * 处理Get请求
     */

    private Response handleGetRequest(IHTTPSession session) {
        Response response;
        String uri = session.getUri();
        SinkLog.i(logTag, "handleGetRequest uri:" + uri);
        // Routes are tested in order and the first match wins, so the suffix routes take
        // precedence over the folder checks further down. AskConnectStatus is a liveness probe
        // that always answers with the plain body OK.
        if (uri.endsWith("/AskConnectStatus")) {
            SinkLog.i(logTag, "***********AskConnectStatus*********");
            response = NanoHTTPD.newFixedLengthResponse("OK");
        } else if (uri.endsWith("/DnsTxtInfo")) {
            SinkLog.i(logTag, "****DnsTxtInfo");
            // Builds {leboPlayTxt:{...}, leboRaopTxt:{...}, leLinkTxt:{...}, hostName,
            // serviceName}. Each stored TXT string is an &-separated list of key=value pairs, and
            // each becomes one JSON object.
            JSONObject jsonObject = new JSONObject();
            try {
                //lebo-play的txt
                JSONObject leboPlayTxtInfo = new JSONObject();
                String txtInfo = Preference.getInstance().getLeboPlayTxt();
                if (txtInfo != null) {
                    // The device id pair gets a trailing & so that the extra rhd pair appended
                    // next splits off as its own item. For example, a stored "a=1&" yields the
                    // items a=1, deviceid=<mac> and rhd=6.0.28.
                    String deviceTxtInfo = txtInfo + "deviceid=" + MacAddressUtil.getMac(context) + "&";
                    String[] items = (deviceTxtInfo + "rhd=6.0.28").split("&");
                    if (items.length > 0) {
                        for (String str : items) {
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            // Only items with exactly one = are kept. "k=" splits to one element
                            // and "k=v=w" splits to three, and both are dropped silently.
                            String[] tmp = str.split("=");
                            if (tmp.length == 2) {
                                leboPlayTxtInfo.put(tmp[0], tmp[1]);
                            }
                        }
                    }
                }
                //lebo-raop的txt
                JSONObject leboRaopTxxInfo = new JSONObject();
                String raopTxtStr = Preference.getInstance().getLeboRaopTxt();
                if (raopTxtStr != null) {
                    // Here the rhd pair is appended with no & before it, so it becomes a separate
                    // item only when the stored raop string already ends with &.
                    String[] items = (raopTxtStr + "rhd=6.0.28").split("&");
                    if (items.length > 0) {
                        for (String str : items) {
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            String[] tmp = str.split("=");
                            if (tmp.length == 2) {
                                leboRaopTxxInfo.put(tmp[0], tmp[1]);
                            }
                        }
                    }

                }
                //lelink的txt
                JSONObject lelinkTxtInfo = new JSONObject();
                String leLinkTxt = Preference.getInstance().getLelinkTxt();
                if (leLinkTxt != null) {
                    // The lelink TXT is parsed as stored, with no extra pairs added.
                    String[] items = (leLinkTxt).split("&");
                    if (items.length > 0) {
                        for (String str : items) {
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            String[] tmp = str.split("=");
                            if (tmp.length == 2) {
                                lelinkTxtInfo.put(tmp[0], tmp[1]);
                            }
                        }
                    }
                }
                jsonObject.put("leboPlayTxt", leboPlayTxtInfo);
                jsonObject.put("leboRaopTxt", leboRaopTxxInfo);
                jsonObject.put("leLinkTxt", lelinkTxtInfo);
                jsonObject.put("hostName", DeviceUtils.getDomainName(context));
                jsonObject.put("serviceName", Preference.getInstance().getServiceName());
            } catch (JSONException e) {
                SinkLog.w(logTag, e);
            }
            try {
                ByteArrayInputStream targetStream = new ByteArrayInputStream(jsonObject.toString().getBytes("UTF-8"));
                // Sent chunked as text/plain with a wildcard CORS header, so pages from any origin
                // can read the JSON.
                response = NanoHTTPD.newChunkedResponse(Status.OK, "text/plain", targetStream);
                response.addHeader("Access-Control-Allow-Origin", "*");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(logTag, e);
                response = NanoHTTPD.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
            }
        } else if (uri.contains(ContextPath.getPath("sdcard_hpplay"))
                || uri.contains(ContextPath.getPath("cache_hpplay"))
                || uri.contains(ContextPath.getPath("data_hpplay"))) {
            response = serveLocalFile(session);
        } else if (!TextUtils.isEmpty(CloudUrls.sDirectionQrUrl) && CloudUrls.sDirectionQrUrl.endsWith(uri)) {
            response = serveRedirect(session);
        } else if (uri.contains("/direction/broadcast/qr/")
                && (Session.getInstance().getCustomSetting() == null
                || Session.getInstance().getCustomSetting().redirectUrl == null
                || !uri.contains(Session.getInstance().getCustomSetting().redirectUrl))) {
            response = serveErrorRedirect(session);

        } else if (uri.endsWith("/log")) {
            response = serveLogFile(session);
        } else {
            // Every unmatched GET is answered with 400 Bad Request rather than 404.
            response = NanoHTTPD.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }

    /**
     * 处理POST请求
     */

    private Response handlePostRequest(IHTTPSession session) {
        SinkLog.i(logTag, "handlePostRequest");
        // Every POST, whatever its URI, is handed to the session's conference handler, and a null
        // result becomes 400.
        Response res = Session.getInstance().getConference().handleRequest(session);
        if (null == res) {
            res = NanoHTTPD.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return res;
    }

    /* 提供本地文件 */
    private Response serveLocalFile(IHTTPSession session) {
        Response res;
        // The query string is cut at the first ?, so "/x/a.mp4?t=1" resolves to the file
        // "/x/a.mp4".
        String path = session.getUri().trim().replace(File.separatorChar, '/');
        if (path.indexOf('?') >= 0) {
            path = path.substring(0, path.indexOf('?'));
        }
        // refuse paths that climb out of the served directories
        if (path.contains("..") || !isInsideServedFolder(new File(path))) {
            return NanoHTTPD.newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Error 403, forbidden.");
        }
        // The MIME type comes from NanoHTTPD's extension table for the path.
        String mimeTypeForFile = getMimeTypeForFile(path);
        if (new File(path).exists()) {
            res = serveFile(session.getHeaders(), new File(path), mimeTypeForFile);
            if (res == null) {
                res = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            }
        } else {
            res = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
        }
        return res;
    }


    /**
     * Returns true only when the canonical target equals one of the canonical, non-empty roots, or
     * starts with that root plus a separator. The added separator keeps /x/hpplay2/f from matching
     * the root /x/hpplay. An IOException while resolving gives false, which the caller turns into
     * a 403.
     */
    private boolean isInsideServedFolder(File file) {
        String[] bases = {ContextPath.getPath("sdcard_hpplay"), ContextPath.getPath("cache_hpplay"),
                ContextPath.getPath("data_hpplay")};
        try {
            String target = file.getCanonicalPath();
            for (String base : bases) {
                if (TextUtils.isEmpty(base)) {
                    continue;
                }
                String root = new File(base).getCanonicalPath();
                String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
                if (target.equals(root) || target.startsWith(rootPrefix)) {
                    return true;
                }
            }
        } catch (IOException e) {
            SinkLog.w(logTag, e);
        }
        return false;
    }

    private Response serveLogFile(IHTTPSession session) {
        // The path comes from LogCache; a null or empty path means no log is available and yields
        // 404.
        String zipFilePath = LogCache.getLogOutputFilePath();
        Response res;
        if (TextUtils.isEmpty(zipFilePath)) {
            SinkLog.i(logTag, "logRespond,log zipFilePath is null ");
            res = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, log file not found.");
        } else {
            // LogWriter is called with the output path before the existence check, so the check
            // and the read see whatever that call left at the path.
            LogWriter.getInstance().getLogFile(zipFilePath);
            File file = new File(zipFilePath);
            // The log is always served as text/plain, whatever its file extension.
            String mime = "text/plain";
            if (!file.exists()) {
                res = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            } else {
                res = serveFile(session.getHeaders(), file, mime);
                if (res == null) {
                    res = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
                }
            }
        }

        return res;
    }


    /**
     * Handles conditional and ranged reads, where Range (bytes=start-end form only), If-Range and
     * If-None-Match choose between 206, 416, 304 and 200. Any IOException while opening or
     * skipping becomes a 403 carrying the exception text.
     */
    private Response serveFile(Map<String, String> headers, File file, String mimeTypeForFile) {
        Response res;
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            // An endAt of -1 means "up to the end of the file".
            long endAt = -1;
            String range = headers.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    // Only a range with at least one digit before the dash is parsed. "bytes=-500"
                    // leaves startFrom 0 and endAt -1, so the whole file is sent as a 206. With
                    // "bytes=500-" the start parses but the empty end throws, which leaves endAt
                    // -1 and serves from byte 500 to the end.
                    int minus = range.indexOf('-');
                    try {
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // get if-range header. If present, it must match etag or else we
            // should ignore the range request
            String ifRange = headers.get("if-range");
            // An absent If-Range, or one equal to the current ETag, keeps the range valid; a stale
            // If-Range makes the request a full-file fetch.
            boolean headerIfRangeMissingOrMatching = (ifRange == null || etag.equals(ifRange));

            String ifNoneMatch = headers.get("if-none-match");
            // Matches on "*" or an exact ETag string; a header listing several tags is compared as
            // one whole string.
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            // Change return code and add Content-Range header when skipping
            // is requested
            long fileLen = file.length();

            // A satisfiable range becomes 304 if If-None-Match matches, and 206 otherwise.
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching) {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = NanoHTTPD.newFixedLengthResponse(Status.NOT_MODIFIED, mimeTypeForFile, "");
                    res.addHeader("ETag", etag);
                } else {
                    if (endAt < 0) {
                        endAt = fileLen - 1;
                    }
                    // Example: with fileLen 1000, bytes=100-199 gives newLen 100 and Content-Range
                    // "bytes 100-199/1000", and an open end sets endAt to 999. An end before the
                    // start clamps the length to 0.
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(file);
                    // The stream is skipped to the start offset and then passed as the body, with
                    // dataLen as its length.
                    fis.skip(startFrom);

                    res = NanoHTTPD.newFixedLengthResponse(Status.PARTIAL_CONTENT, mimeTypeForFile, fis, dataLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-"
                            + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {
                if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = NanoHTTPD.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = NanoHTTPD.newFixedLengthResponse(Status.NOT_MODIFIED, mimeTypeForFile, "");
                    res.addHeader("ETag", etag);
                } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified
                    res = NanoHTTPD.newFixedLengthResponse(Status.NOT_MODIFIED, mimeTypeForFile, "");
                    res.addHeader("ETag", etag);
                } else {
                    // A plain 200 with the whole file. It is also used when a stale If-Range
                    // arrives without a matching If-None-Match.
                    res = NanoHTTPD.newFixedLengthResponse(Status.OK, mimeTypeForFile, new FileInputStream(file), (int) file.length());
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", String.valueOf(fileLen));
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            res = NanoHTTPD.newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Reading file failed " + ioe);
        }

        return res;
    }

    /**
     * With no custom setting or an empty redirectUrl this answers 400. Otherwise it first records
     * the caller's IP as a broadcast client, then sends the redirect.
     */
    private Response serveRedirect(IHTTPSession session) {
        CustomSetting customSetting = Session.getInstance().getCustomSetting();
        String publishIp = session.getRemoteIpAddress();
        SinkLog.i(logTag, "redirectUrl publishIp:" + publishIp);
        Response response;
        if (customSetting == null || TextUtils.isEmpty(customSetting.redirectUrl)) {
            response = NanoHTTPD.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        } else {
            SinkLog.i(logTag, "redirectUrl url:" + customSetting.redirectUrl);
            notifyBroadcastIp(publishIp);
            // A redirectUrl containing "http" anywhere is sent as a 302 with a Location header.
            // Any other value is returned as the text of a 200 body.
            if (customSetting.redirectUrl.contains("http")) {
                response = NanoHTTPD.newFixedLengthResponse(Status.FOUND, "text/html", Status.FOUND.getDescription());
                response.addHeader("Location", customSetting.redirectUrl);
            } else {
                response = NanoHTTPD.newFixedLengthResponse(customSetting.redirectUrl);
            }
        }
        return response;
    }

    private Response serveErrorRedirect(IHTTPSession session) {
        Response response;
        CustomSetting customSetting = Session.getInstance().getCustomSetting();
        // Unlike serveRedirect, this reports no client IP and checks errorUrl only for null, so an
        // empty errorUrl comes back as an empty 200 body.
        if (customSetting == null || customSetting.errorUrl == null) {
            SinkLog.i(logTag, "redirectFailUrl BAD_REQUEST");
            response = NanoHTTPD.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        } else {
            SinkLog.i(logTag, "redirectFailUrl : " + customSetting.errorUrl);
            if (customSetting.errorUrl.contains("http")) {
                response = NanoHTTPD.newFixedLengthResponse(Status.FOUND, "text/html", Status.FOUND.getDescription());
                response.addHeader("Location", customSetting.errorUrl);
            } else {
                response = NanoHTTPD.newFixedLengthResponse(customSetting.errorUrl);
            }
        }
        return response;
    }


    /**
     * Turns a path or URL into a loopback URL on the port stored in Preference. The whole input is
     * form-encoded into one segment, so "/sdcard/a b.mp4" becomes "%2Fsdcard%2Fa+b.mp4". Null or
     * empty input returns "", and if encoding fails the raw string is used.
     */
    public static String buildLocalUrl(String url) {
        String urlFinal;
        if (!TextUtils.isEmpty(url)) {
            try {
                url = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(logTag, e);
            }
            urlFinal = "http://127.0.0.1:" + Preference.getInstance().getHttpPort() + File.separator + url;
        } else {
            urlFinal = "";
        }
        return urlFinal;
    }


    public void setAllowedPorts(int[] ports) {
        SinkLog.i(logTag, "setAllowedPorts " + java.util.Arrays.toString(ports));
        allowedPorts = ports;
    }

    private void notifyBroadcastIp(String publishIp) {
        Session session = Session.getInstance();
        // The IP is added to the bridge's broadcast list before the direction listener is told,
        // and both session members must be non-null or this call throws.
        session.protocolParams.bridge.addBroadcastIp(publishIp);
        session.directionListener.onBroadcastResult(1, publishIp, 1);
    }


}
