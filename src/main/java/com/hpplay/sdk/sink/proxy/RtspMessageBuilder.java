/*
 * Builds a text message line by line with CRLF endings and keeps an optional byte body apart from
 * that text; build() and toString() return only the text. Its PlaybackControl, PlaybackObserver
 * and ErrorListener methods do nothing and return 0 or false.
 */
package com.hpplay.sdk.sink.proxy;

public class RtspMessageBuilder implements PlaybackControl, PlaybackObserver, ErrorListener {
    private byte[] body;
    private StringBuilder buffer;

    /**
     * The start line is written first, with its CRLF. Example: new RtspMessageBuilder("RTSP/1.0
     * 200 OK"), then appendHeader("CSeq", "1"), then appendBlankLine() builds "RTSP/1.0 200
     * OK\r\nCSeq: 1\r\n\r\n".
     */
    public RtspMessageBuilder(String startLine) {
        buffer = new StringBuilder();
        body = null;
        buffer.append(startLine + "\r\n");
    }

    public void appendHeader(String name, String value) {
        buffer.append(name + ": " + value + "\r\n");
    }

    /**
     * Adds no CRLF, so the caller must end the line, for example with appendText or
     * appendBlankLine().
     */
    public void appendRawHeader(String name, String value) {
        buffer.append(name + ": " + value);
    }

    public void appendText(String text) {
        buffer.append(text);
    }

    /**
     * Called after the last header, this ends the header block.
     */
    public void appendBlankLine() {
        buffer.append("\r\n");
    }

    public String build() {
        return buffer.toString();
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Stored by reference and never added to the text that build() returns.
     */
    public void setBody(byte[] data) {
        body = data;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    @Override
    public void setSource(String str) {
    }

    @Override
    public void selectOption(String str) {
    }

    @Override
    public void setOption(String str, String str2, String str3) {
    }

    @Override
    public void setCounter(String str, int i) {
    }

    @Override
    public void updateCounter(String str, int i) {
    }

    @Override
    public int getCounter(String str) {
        return 0;
    }

    @Override
    public void setIntOption(String str, int i) {
    }

    @Override
    public boolean hasOption(String str) {
        return false;
    }

    @Override
    public void setBoolOption(String str, boolean z) {
    }

    @Override
    public int getIntOption(String str) {
        return 0;
    }

    @Override
    public void removeOption(String str) {
    }

    @Override
    public void clearOption(String str) {
    }

    @Override
    public void reportProgress(String str, String str2, float f, String str3, String str4, String str5) {
    }

    @Override
    public void onError(int i, int i2, String str) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void onEvent(String str, int i) {
    }
}
