/*
 * Built by CastSession.getCastInfo on each call, field by field from the current SessionInfo. A
 * field added to SessionInfo reaches the snapshot only if it is copied here too.
 */
package com.jalnenix.sink;

import com.jalnenix.sink.protocol.SessionInfo;

/**
 * Snapshot of a session's info handed out by JalneNix.getCastInfo; later updates of the session do
 * not change it.
 */
public class CastInfo extends SessionInfo {

    CastInfo(SessionInfo info) {
        mKey = info.mKey;
        mProtocol = info.mProtocol;
        mMode = info.mMode;
        mRotation = info.mRotation;
        mMimeType = info.mMimeType;
        mPeerID = info.mPeerID;
        mPeerName = info.mPeerName;
        mPeerIcon = info.mPeerIcon;
        mUrl = info.mUrl;
        mMediaAlbumUrl = info.mMediaAlbumUrl;
        mMediaTitle = info.mMediaTitle;
        mMediaArtist = info.mMediaArtist;
        mMediaAlbum = info.mMediaAlbum;
    }
}
