/*
 * Parses one received buffer as an HTTP- or RTSP-style request. It looks for a known request line,
 * splits headers from body at the first blank line, and records every header along with a few
 * named ones. Body bytes that arrive later are added with appendBody. A buffer with no known
 * request line or no blank line is kept whole as the body and marked invalid.
 */
package com.hpplay.sdk.sink.proxy;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtspRequest {
    private String requestLine = "";
    private String rawHeaders = null;
    private String uri = null;
    private String protocol = "HTTP/1.1";
    private String host = null;
    private String body = null;
    private long contentLength = 0;
    private String userAgent = null;
    private String sessionId = null;
    private String contentType = "";
    private int bodyLength = 0;
    private int bufferSize = 0;
    private int headerCount = 0;
    private boolean parsed = false;
    private boolean validRequest = true;
    private Vector<String> headerNames;
    private Vector<String> headerValues;
    private byte[] bodyBytes;

    /**
     * Bytes are decoded with the platform default charset; readBytesCount, not data.length, bounds
     * the parse.
     */
    public RtspRequest(byte[] data, int readBytesCount) {
        bufferSize = readBytesCount;
        headerNames = new Vector<>();
        headerValues = new Vector<>();
        String text = new String(data, 0, readBytesCount);
        // With MULTILINE, ^ matches at any line start, so a recognised method, HTTP or EVENT line
        // anywhere in the text is enough; matching ignores case.
        Matcher matcher = Pattern.compile(new String("(^HTTP)/+.*|(^EVENT)/+.*|(^GET) /.*|(^POST) /.*|(^PUT) /.*|(^SETUP) .*/.*|(^GET_PARAMETER) .*/.*|(^RECORD) .*/.*|(^SET_PARAMETER) .*/.*|(^FLUSH) .*/.*|(^TEARDOWN) .*/.*"), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(text);
        // This is a character index in the decoded text, later used as a byte offset; the two line
        // up only while the header decodes one character per byte.
        int headerEnd = text.indexOf("\r\n\r\n");
        if (matcher.find() && headerEnd >= 0) {
            // Split the buffer into the header block and the body after the blank line
            bodyLength = readBytesCount - headerEnd - 4;
            bodyBytes = new byte[bodyLength];
            byte[] headerBytes = new byte[(headerEnd + 4)];
            System.arraycopy(data, headerEnd + 4, bodyBytes, 0, readBytesCount - headerEnd - 4);
            body = new String(bodyBytes);
            System.arraycopy(data, 0, headerBytes, 0, headerEnd + 4);
            rawHeaders = new String(headerBytes);
            rawHeaders = rawHeaders.replace("\\r\\n\\r\\n", "\\r\\n");
            String[] split = rawHeaders.split("\\r\\n");
            if (split.length > 0) {
                requestLine = split[0];
                parsed = true;
            }
            // Because "." stops at line ends, each match is one header line, and the greedy name
            // group runs to the last ": " on that line.
            matcher = Pattern.compile("(.+): (.+)\\r\\n", Pattern.MULTILINE).matcher(rawHeaders);
            while (matcher.find()) {
                // Named headers are compared case-sensitively; a non-numeric Content-Length makes
                // Long.valueOf throw out of the constructor.
                if (matcher.group(1).contentEquals("Content-Type")) {
                    contentType = matcher.group(2).trim();
                }
                if (matcher.group(1).contentEquals("Content-Length")) {
                    contentLength = Long.valueOf(matcher.group(2).trim());
                }
                if (matcher.group(1).contentEquals("User-Agent")) {
                    userAgent = matcher.group(2).trim();
                }
                if (matcher.group(1).contentEquals("X-Apple-Session-ID")) {
                    sessionId = matcher.group(2).trim();
                }
                // Duplicate headers are all kept, but getHeader returns the first.
                headerNames.add(matcher.group(1));
                headerValues.add(matcher.group(2).trim());
            }
            // The default entry goes only into the header lists; getSessionId still returns null
            // in that case.
            if (getHeader("X-Apple-Session-ID") == null) {
                headerNames.add("X-Apple-Session-ID");
                headerValues.add("00000000-0000-0000-0000-000000000000");
            }
            headerCount = matcher.groupCount();
            return;
        }
        // Invalid input keeps a reference to the caller's whole array, not just the bytes read,
        // and bodyLength stays 0.
        bodyBytes = data;
        validRequest = false;
    }

    public boolean isParsed() {
        return parsed;
    }

    public boolean isValidRequest() {
        return validRequest;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Body bytes received so far: the part after the headers plus everything passed to appendBody;
     * getContentLength gives the declared total.
     */
    public int getBodyReceived() {
        return bodyLength;
    }

    /**
     * Grows the body by copying into a new array; for example, 36 bytes held plus 64 appended give
     * 100. With bodyLength 0 the old array, such as an invalid request's raw buffer, is replaced.
     * The body String from the constructor is not updated.
     */
    public void appendBody(byte[] data) {
        if (bodyLength > 0) {
            byte[] oldBody = new byte[bodyLength];
            System.arraycopy(bodyBytes, 0, oldBody, 0, bodyLength);
            bodyBytes = null;
            bodyBytes = new byte[(data.length + bodyLength)];
            System.arraycopy(oldBody, 0, bodyBytes, 0, bodyLength);
        } else {
            bodyBytes = new byte[data.length];
        }
        System.arraycopy(data, 0, bodyBytes, bodyLength, data.length);
        bodyLength += data.length;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    public String getRequestLine() {
        return requestLine;
    }

    public String getRawHeaders() {
        return rawHeaders;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUri() {
        return uri;
    }

    public int getStatusCode() {
        return 200;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    /**
     * Null for a request that failed to parse.
     */
    @Override
    public String toString() {
        return rawHeaders;
    }

    /**
     * Exact, case-sensitive name match returning the first occurrence's value; null when the name
     * is absent.
     */
    public String getHeader(String name) {
        int index = headerNames.indexOf(name);
        return index == -1 ? null : headerValues.elementAt(index);
    }
}
