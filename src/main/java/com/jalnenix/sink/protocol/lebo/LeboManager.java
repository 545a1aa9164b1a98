/*
 * Bridges Lelink sink callbacks to the application's cast and session callbacks, keeping one
 * LeboInfos entry per cast key. startService creates the helper and registers this object as its
 * cast listener, plus the internal session callback on reverse control. onCastStart creates an
 * entry, onCast fills its CastInfo and reports onConnected, and onCastStop or disconnect removes
 * it. A mirror arrives as two casts whose keys differ only in "-101-" versus "-102-"; the 101 cast
 * is flagged mIsAudioInMirror when its partner is already cached, is hidden from the application
 * and borrows its partner's frame layout. setContext must come before any method that reads
 * mContext, and setCastCallback before casts arrive, or no entries are created.
 */
package com.jalnenix.sink.protocol.lebo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import com.jalnenix.sink.protocol.ICastCallback;
import com.jalnenix.sink.protocol.ICastService;
import com.jalnenix.sink.protocol.ISessionCallback;
import com.jalnenix.sink.protocol.ISessionController;
import com.jalnenix.sink.protocol.SessionInfo;
import com.jalnenix.sink.utils.Logger;
import com.jalnenix.sink.utils.Utils;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LeboManager implements ICastService, ISessionController, ICastListener {
    private static final String TAG = "LeboManager";
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static LeboManager sInstance = new LeboManager();
    private Context mContext;
    private ICastCallback mCastCallback;
    /**
     * Null until startService; stopService dereferences it without a check, so it needs
     * startService to have run first.
     */
    private LelinkHelper mLelinkHelper;

    private String mLocalDeviceName = "";
    /**
     * Cast key to per-cast state. Entries are added only in onCastStart and removed by onCastStop,
     * disconnect, stopService, or when a newer castType 1 cast from the same client replaces an
     * older one.
     */
    private Map<String, LeboInfos> mCachedInfos = new HashMap<>();
    /**
     * Defaults to 60 and is kept here so a value set before startService is applied once the
     * helper exists.
     */
    private int mFps = 60;

    public static LeboManager getInstance() {
        return sInstance;
    }

    private LeboManager() {
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setAppIdAndSecret(String appID, String secret) {
        // Reads mContext, so setContext must have been called first.
        LelinkHelper.getInstance(mContext).setAppIdAndSecret(appID, secret);
    }

    @Override
    public void restartServer() {
        if (mLelinkHelper != null) {
            mLelinkHelper.restartServer();
        }
    }

    @Override
    public void setEnableDirect(boolean enableDirect) {
        LelinkHelper.getInstance(mContext).setEnableDirect(enableDirect);
    }

    @Override
    public void setMaxFps(int fps) {
        // Stored even while no helper exists, so startService can apply it later.
        mFps = fps;
        if (mLelinkHelper != null) {
            mLelinkHelper.setMaxFps(fps);
        }
    }

    @Override
    public int startService(String deviceName) {
        Logger.i(TAG, "startService(), name: " + deviceName);
        mLelinkHelper = LelinkHelper.getInstance(mContext);
        // The listener is set before startServer so callbacks raised once the server runs reach
        // this object.
        mLelinkHelper.setCastListener(this);
        mLocalDeviceName = deviceName;
        // Applies the frame rate remembered by setMaxFps, or the default 60.
        mLelinkHelper.setMaxFps(mFps);
        mLelinkHelper.startServer(mLocalDeviceName);

        // Reverse-control events are routed by key through mInternalSessionCallback to each
        // entry's own session callback.
        mLelinkHelper.getReverseControl().setSessionCallback(mInternalSessionCallback);
        return 0;
    }



    @Override
    public int stopService() {
        Logger.i(TAG, "stopService()");
        // Calls stop for every entry that already has a CastInfo; entries still waiting for onCast
        // are skipped.
        mCachedInfos.values().forEach(leboInfos -> {
            if (leboInfos.mCastInfo != null) {
                stop(leboInfos.mCastInfo.key);
            }
        });
        mLelinkHelper.stopServer();
        // Cleared only after the loop so the loop still sees every entry.
        mCachedInfos.clear();
        return 0;
    }



    @Override
    public int disconnect(String key) {
        // For a key such as "a-102-b" whose cast has castType 2 and mimeType 102, the partner
        // entry "a-101-b" is removed as well.
        LeboInfos leboInfo = mCachedInfos.get(key);
        if (leboInfo != null) {
            if (leboInfo.mCastInfo != null) {
                if (leboInfo.mCastInfo.castType == 2
                        && leboInfo.mCastInfo.mimeType == 102) {
                    // A mirror may have both a video cast and an audio cast,
                    // so remove the corresponding audio cast here
                    String audikoKey = getAudioKeyByVideo(key);
                    mCachedInfos.remove(audikoKey);
                }
            }
        }
        // Removal and the onDisconnect report happen even when the key is unknown.
        mCachedInfos.remove(key);
        if (mCastCallback != null) {
            mCastCallback.onDisconnect(key, 1);
        }
        return 0;
    }

    @Override
    public void onServiceStart() {
        Logger.i(TAG, "onServiceStart");
        if (mCastCallback != null) {
            mCastCallback.onServiceStart();
        }
    }

    @Override
    public void setCastCallback(ICastCallback callback) {
        mCastCallback = callback;
    }

    @Override
    public void setActivityContext(String key, Context context) {
        // Does nothing for a key without an entry, for example before onCastStart.
        LeboInfos infos = mCachedInfos.get(key);
        if (infos != null) {
            infos.setActivityContext(context);
        }
    }

    @Override
    public void setSurfaceProp(String key, Bundle bundle) {

    }

    @Override
    public int play(String key) {
        return 0;
    }

    @Override
    public int pause(String key) {
        return 0;
    }

    @Override
    public int stop(String key) {
        return 0;
    }

    @Override
    public int getDuration(String key) {
        return 0;
    }

    @Override
    public int getPosition(String key) {
        return 0;
    }

    @Override
    public int seek(String key, int position) {
        return 0;
    }

    @Override
    public int getVolume(String key) {
        return 0;
    }

    @Override
    public int setVolume(String key, int volume) {
        return 0;
    }

    @Override
    public ISessionController getSessionController() {
        return this;
    }

    @Override
    public int adjustVolume(String key, boolean increment) {
        return 0;
    }

    @Override
    public int muteAudio(String key, boolean mute) {
        return 0;
    }

    /**
     * Registered on reverse control in startService. Each method looks up the entry for the key
     * and forwards the event to that entry's session callback. The event is dropped when there is
     * no entry or no callback has been set for it.
     */
    private ISessionCallback mInternalSessionCallback = new ISessionCallback() {
        @Override
        public void onPlay(String key) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onPlay(key);
            }
        }

        @Override
        public void onPause(String key) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onPause(key);
            }
        }

        @Override
        public void onStop(String key) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onStop(key);
            }
        }

        @Override
        public void onSetVolume(String key, int volume) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onSetVolume(key, volume);
            }
        }

        @Override
        public void onSeekTo(String key, int position) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onSeekTo(key, position);
            }
        }

        @Override
        public void onMuteAudio(String key, boolean bmute) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onMuteAudio(key, bmute);
            }
        }

        @Override
        public void onInputEvent(String key, InputEvent event) {
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onInputEvent(key, event);
            }
        }

        @Override
        public void onVideoSizeChanged(String key, int w, int h) {
            // Same routing as onSizeChanged, but driven by reverse control rather than by the sink
            // listener.
            LeboInfos infos = mCachedInfos.get(key);
            if (infos != null && infos.mSessionCallback != null) {
                infos.mSessionCallback.onVideoSizeChanged(key, w, h);
            }
        }
    };

    @Override
    public SessionInfo getSessionInfo(String key) {
        return null;
    }

    @Override
    public void setSessionCallback(String key, ISessionCallback callback) {
        // The entry must already exist from onCastStart; otherwise the callback is logged and
        // discarded.
        LeboInfos infos = mCachedInfos.get(key);
        if (infos == null) {
            Logger.e(TAG, "setSessionCallback invalid key " + key);
            return;
        }

        infos.mSessionCallback = callback;
    }

    private String getLocalDeviceName() {
        return Utils.createDeviceName(mContext, "Lelink#") + "-1";
    }

    /**
     * A client device connected.
     */
    @Override
    public void onConnect(ClientInfo clientInfo) {
        Logger.d(TAG, "onConnect " + clientInfo);
    }

    /*
     * A client device disconnected.
     */
    @Override
    public void onDisConnect(ClientInfo clientInfo) {
        Logger.d(TAG, "onDisConnect " + clientInfo);
    }

    /**
     * Incoming cast from client
     */
    @Override
    public void onCast(CastInfo castInfo) {
        // castInfo must be non-null, because its key is read before any check.
        Logger.i(TAG, "onCast, key:" + castInfo.key + ", mimeType:" + castInfo.mimeType + ", castType:" + castInfo.castType);
        // An entry exists only if onCastStart ran while a cast callback was set; without one, the
        // CastInfo is not stored.
        LeboInfos infos = mCachedInfos.get(castInfo.key);
        if (infos != null) {
            infos.setCastInfo(castInfo);
        }
        // The following are the metadata related to the cast,
        // which can be obtained through this callback
        Logger.d(TAG, "clientID: " + castInfo.clientID + ", album: " + castInfo.mediaAlbum + ", "
                + "albumUrl: " + castInfo.mediaAlbumUrl + ", artist: " + castInfo.mediaArtist + ", "
                + "title: " + castInfo.mediaTitle);
        if (mCastCallback != null) {
            if (infos != null) {
                // The audio cast of a mirror is not reported to the application;
                // it reuses the layout of the matching video cast instead.
                if (infos.mIsAudioInMirror) {
                    // A mirror's 101 key maps to its 102 partner, for example "a-101-b" becomes
                    // "a-102-b".
                    String videoKey = getVideoKeyByAudio(castInfo.key);
                    if (!TextUtils.isEmpty(videoKey)) {
                        LeboInfos videoInfos = mCachedInfos.get(videoKey);
                        if (videoInfos != null) {
                            // If the partner has no layout yet, nothing loads here; a later
                            // setFrameLayout on the partner's key loads this entry.
                            if (videoInfos.mFrameLayout != null) {
                                infos.setFrameLayout(videoInfos.mFrameLayout);
                                infos.setLoaded(true);
                                loadCast(infos);
                            }
                        }
                    }
                    // Returns before onConnected, whether or not the layout was copied.
                    return;
                }
            }
            // Reached for any cast not flagged as mirror audio, including keys with no cached
            // entry.
            SessionInfo sessionInfo = convertCastInfo2SessionInfo(castInfo);
            mCastCallback.onConnected(castInfo.key, sessionInfo);
        }
    }

    /**
     * Builds the application-facing SessionInfo; mProtocol is always 2 and the media metadata is
     * copied unchanged.
     */
    private SessionInfo convertCastInfo2SessionInfo(CastInfo castInfo) {
        SessionInfo info = new SessionInfo();
        info.mProtocol = 2;
        info.mKey = castInfo.key;
        // castType 1 gives mMode 2, castType 2 gives mMode 1, and anything else gives -1.
        if (castInfo.castType == 1) {
            info.mMode = 2;
        } else if (castInfo.castType == 2) {
            info.mMode = 1;
        } else {
            Logger.e(TAG, "unknown mode");
            info.mMode = -1;
        }
        // mimeType 102 gives 1, 101 gives 2, 103 gives 3, and anything else gives -1.
        if (castInfo.mimeType == 102) {
            info.mMimeType = 1;
        } else if (castInfo.mimeType == 101) {
            info.mMimeType = 2;
        } else if (castInfo.mimeType == 103) {
            info.mMimeType = 3;
        } else {
            Logger.e(TAG, "unknown mime type");
            info.mMimeType = -1;
        }
        info.mUrl = castInfo.url;
        info.mMediaTitle = castInfo.mediaTitle;
        info.mMediaArtist = castInfo.mediaArtist;
        info.mMediaAlbum = castInfo.mediaAlbum;
        info.mMediaAlbumUrl = castInfo.mediaAlbumUrl;
        return info;
    }

    /**
     * before start to cast
     */
    @Override
    public void onCastStart(CastInfo castInfo) {
        Logger.d(TAG, "onCastStart");
        if (mCastCallback != null) {
            boolean isAudioInMirror = false;
            // Check for mirror before notifying cast start
            if (castInfo.castType == 2 && castInfo.mimeType == 101) {
                // A cast with castType 2 and mimeType 101 is treated as mirror audio when any
                // cached key matches its key after "-101-" is mapped to "-102-".
                Iterator<String> iterator = mCachedInfos.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (isSameCast(key, castInfo.key)) {
                        Logger.d(TAG, "This audio cast is the same cast as video. " + castInfo.key);
                        isAudioInMirror = true;
                        break;
                    }
                }
            } else if (castInfo.castType == 1) {
                // For castType 1, the first cached mimeType 102 cast from the same client ID is
                // disconnected and dropped before the new entry is added.
                Iterator<LeboInfos> iterator = mCachedInfos.values().iterator();
                while (iterator.hasNext()) {
                    LeboInfos infos = iterator.next();
                    // Entries without onCast yet have a null mCastInfo; isSameDevice reads its
                    // clientID, so such entries are skipped.
                    if (infos.mCastInfo != null && isSameDevice(castInfo, infos.mCastInfo)
                            && infos.mCastInfo.mimeType == 102) {
                        Logger.d(TAG, "This cast is from the same device, disconnect old cast.");
                        mCastCallback.onDisconnect(infos.mCastInfo.key, 1);
                        // The break right after the removal keeps the iterator from advancing over
                        // a map that has just changed.
                        mCachedInfos.remove(infos.mCastInfo.key);
                        break;
                    }
                }
            }

            // A fresh entry is put even for mirror audio, replacing any existing entry under the
            // same key.
            LeboInfos infos = new LeboInfos();
            infos.mIsAudioInMirror = isAudioInMirror;
            infos.setStartCastInfo(castInfo);
            mCachedInfos.put(castInfo.key, infos);

            // Mirror audio is not announced, so the application sees only the partner cast.
            if (!isAudioInMirror) {
                SessionInfo sessionInfo = convertCastInfo2SessionInfo(castInfo);
                mCastCallback.onConnecting(sessionInfo.mKey, sessionInfo);
            }
        } else {
            Logger.d(TAG, "onCastStart no callback");
        }
        // Runs even when no callback is set, but then no entry exists and nothing is stored.
        // mContext must be non-null here.
        setActivityContext(castInfo.key, mContext.getApplicationContext());
    }

    /**
     * after stop to cast
     */
    @Override
    public void onCastStop(CastInfo castInfo) {
        Logger.d(TAG, "onCastStop");
        LeboInfos infos = mCachedInfos.get(castInfo.key);
        if (mCastCallback != null) {
            // The stop of a mirror's audio cast is not reported to the application.
            if (infos != null && !infos.mIsAudioInMirror) {
                // Reports only known, non-audio-mirror entries; unknown keys and mirror audio are
                // just logged.
                mCastCallback.onDisconnect(castInfo.key, 1);
            } else {
                Logger.d(TAG, "This cast is from the same device or mirror cast. " + castInfo.key);
            }
        } else {
            Logger.d(TAG, "onCastStart no callback");
        }
        // The entry is removed in every case, reported or not.
        mCachedInfos.remove(castInfo.key);
    }

    @Override
    public void onSizeChanged(CastInfo castInfo) {
        // castInfo.sizeInfo must be non-null, because it is read for the log before any check.
        Logger.d(TAG, "onSizeChanged, w:" + castInfo.sizeInfo.width + ", h:" + castInfo.sizeInfo.height);
        LeboInfos infos = mCachedInfos.get(castInfo.key);
        if (infos != null && infos.mSessionCallback != null) {
            infos.mSessionCallback.onVideoSizeChanged(castInfo.key, castInfo.sizeInfo.width, castInfo.sizeInfo.height);
        }
    }

    /**
     * Requires mCastInfo to be non-null; it is reached only through loadCast, which checks that.
     */
    private void loadVideo(LeboInfos infos) {
        Logger.d(TAG, "loadVideo, castType:" + infos.mCastInfo.castType);
        int castType = infos.mCastInfo.castType;
    }

    /**
     * Returns false when no CastInfo has arrived or the mimeType is not 102; returns true after
     * loadVideo. Every caller ignores the result.
     */
    private boolean loadCast(LeboInfos infos) {
        if (infos.mCastInfo == null) {
            Logger.w(TAG, "loadCast, mCastInfo is null!");
            return false;
        }
        Logger.d(TAG, "loadCast(), " + infos.mCastInfo.mimeType + ", " + infos.mCastInfo.key);
        if (infos.mCastInfo.mimeType != 102) {
            return false;
        }
        loadVideo(infos);
        return true;
    }

    @Override
    public void setFrameLayout(String key, FrameLayout container) {
        Logger.d(TAG, "setFrameLayout, will loadCast, key:" + key + " " + container);
        LeboInfos infos = mCachedInfos.get(key);
        if (infos != null) {
            infos.setFrameLayout(container);
            Logger.d(TAG, "setFrameLayout, LeboInfos.mLoaded:" + infos.mLoaded);
            // mLoaded keeps a second layout for the same key from loading it again.
            if (!infos.mLoaded) {
                // Set before the null check, so if onCast has not arrived yet, later calls for
                // this key skip loading.
                infos.setLoaded(true);
                if (infos.mCastInfo == null) {
                    Logger.d(TAG, "setFrameLayout, mCastInfo is null!");
                    return;
                }
                loadCast(infos);

                // A mirror has both a video cast and an audio cast.
                // If the matching audio cast has already arrived, give it the same layout.
                if (infos.mCastInfo.castType == 2
                        && infos.mCastInfo.mimeType == 102) {
                    // Handles the case where the mirror's 101 entry was cached before this layout
                    // arrived and so could not copy one in onCast.
                    String audioKey = getAudioKeyByVideo(infos.mCastInfo.key);
                    LeboInfos audioInfos = mCachedInfos.get(audioKey);
                    if (audioInfos != null) {
                        // Skips an audio entry that onCast already loaded using this partner's
                        // earlier layout.
                        if (audioInfos.mIsAudioInMirror && !audioInfos.mLoaded) {
                            audioInfos.setFrameLayout(container);
                            audioInfos.setLoaded(true);
                            loadCast(audioInfos);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setSurface(String key, Surface surface) {
        LeboInfos infos = mCachedInfos.get(key);
        if (infos != null) {
            // Stored only on a known key; otherwise ignored.
            infos.setSurface(surface);
        }
    }

    @Override
    public boolean isMute(String key) {
        // Unknown keys report false.
        LeboInfos infos = mCachedInfos.get(key);
        if (infos != null) {
            return infos.isMute();
        }
        return false;
    }

    @Override
    public void setDebugLogListener() {
        LelinkHelper.getInstance(mContext).setLogListener();
    }

    /**
     * Compares keys with "-101-" mapped to "-102-", so "a-101-b" and "a-102-b" match. An empty or
     * null key never matches.
     */
    private boolean isSameCast(String key1, String key2) {
        if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
            return TextUtils.equals(key1.replace("-101-", "-102-"),
                    key2.replace("-101-", "-102-"));
        }
        return false;
    }

    /**
     * Only the first cast's clientID is checked for emptiness. An empty or null ID there means no
     * match, even when both IDs are empty.
     */
    private boolean isSameDevice(CastInfo castInfo1, CastInfo castInfo2) {
        if (!TextUtils.isEmpty(castInfo1.clientID)) {
            return TextUtils.equals(castInfo1.clientID, castInfo2.clientID);
        }
        return false;
    }

    /**
     * Returns "" for empty input; a key without "-101-" is returned unchanged.
     */
    private String getVideoKeyByAudio(String audioKey) {
        if (TextUtils.isEmpty(audioKey)) {
            return "";
        }
        return audioKey.replace("-101-", "-102-");
    }

    /**
     * Returns "" for empty input; a key without "-102-" is returned unchanged.
     */
    private String getAudioKeyByVideo(String videoKey) {
        if (TextUtils.isEmpty(videoKey)) {
            return "";
        }
        return videoKey.replace("-102-", "-101-");
    }

    /**
     * Per-key state for one cast. It is an inner class, so each instance is tied to this manager.
     */
    private class LeboInfos {
        CastInfo mStartCastInfo;
        CastInfo mStopCastInfo;
        /**
         * Null from onCastStart until onCast stores the info; load paths check it before use.
         */
        CastInfo mCastInfo;
        int mVolume = 0;
        Surface mSurface;
        FrameLayout mFrameLayout;
        Context mActivityContext;
        /**
         * Set only at creation in onCastStart; it decides whether onCast and onCastStop report
         * this key to the application.
         */
        boolean mIsAudioInMirror = false;
        /**
         * True once a layout has been handled, either by setFrameLayout or by copying the
         * partner's layout in onCast.
         */
        boolean mLoaded = false;
        boolean mIsMute = false;
        /**
         * Target of the events routed by mInternalSessionCallback and onSizeChanged; null until
         * setSessionCallback.
         */
        ISessionCallback mSessionCallback;

        void setStartCastInfo(CastInfo castInfo) {
            mStartCastInfo = castInfo;
        }

        void setStopCastInfo(CastInfo castInfo) {
            mStopCastInfo = castInfo;
        }

        void setCastInfo(CastInfo castInfo) {
            mCastInfo = castInfo;
        }

        void setSurface(Surface surface) {
            mSurface = surface;
        }

        void setFrameLayout(FrameLayout frameLayout) {
            mFrameLayout = frameLayout;
        }

        void setActivityContext(Context context) {
            mActivityContext = context;
        }

        void setLoaded(boolean isLoaded) {
            mLoaded = isLoaded;
        }

        void setMute(boolean mute) {
            mIsMute = mute;
        }

        boolean isMute() {
            return mIsMute;
        }
    }
}
