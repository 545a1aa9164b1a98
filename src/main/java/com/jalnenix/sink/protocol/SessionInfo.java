/*
 * Mutable, public-field description of one cast session, filled in by a backend and handed to
 * ICastCallback; the numeric fields start at the -1 invalid codes until a backend sets them.
 */
package com.jalnenix.sink.protocol;

public class SessionInfo {
    public String mKey;
    public int mProtocol = CastConstants.PROTOCOL_INVALID; // 当前投屏使用的协议
    public int mMode = CastConstants.MODE_INVALID; // 当前投屏模式
    public int mRotation = 0; // 视频旋转的角度
    public int mMimeType = CastConstants.MIME_TYPE_INVALID; // 当前投屏类型，视频、音频、照片等
    // 发送端信息
    public String mPeerID;
    public String mPeerName;
    public String mPeerIcon;

    public String mUrl;
    public String mMediaAlbumUrl;
    public String mMediaTitle;
    public String mMediaArtist;
    public String mMediaAlbum;

    /**
     * Logs only protocol, mode, mime type and key, so peer and media details stay out of log
     * output.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String log = "[ protocol:" + mProtocol +
                ", mode:" + mMode +
                ", mimetype:" + mMimeType +
                ", key:" + mKey + "]";
        sb.append(log);
        return sb.toString();
    }
}
