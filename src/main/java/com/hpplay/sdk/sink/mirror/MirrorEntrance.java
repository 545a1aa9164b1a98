/*
 * Single access point that forwards mirroring calls to one of two back ends, both created when the
 * singleton is first built. Each type-keyed method switches on mirrorType: 1 goes to
 * YoumeEntrance, 2 goes to DingEntrance, and any other value does nothing, with getFrameSize
 * returning 0 and getRoomID returning null. The Ding-specific methods skip the switch and go to
 * DingEntrance every time. The order of calls, such as load, init, startServer and startRender, is
 * not enforced here.
 */
package com.hpplay.sdk.sink.mirror;

import android.content.Context;

import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;

public class MirrorEntrance {
    private YoumeEntrance mYimEntrance;
    private DingEntrance mDingEntrance;
    /**
     * Set lazily by getInstance; because the field is public, it can also be read directly, and
     * before the first getInstance call it is null.
     */
    public static MirrorEntrance sInstance;

    /**
     * Synchronized, so callers of getInstance that race on the first call still share one
     * instance.
     */
    public static synchronized MirrorEntrance getInstance() {
        if (sInstance == null) {
            sInstance = new MirrorEntrance();
        }
        return sInstance;
    }

    private MirrorEntrance() {
        mYimEntrance = new YoumeEntrance();
        mDingEntrance = new DingEntrance();
    }

    public void load(int mirrorType, Context context) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.load(context);
                break;
            case 2:
                mDingEntrance.load(context);
                break;
        }
    }

    public void init(int mirrorType, Context context, String appID) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.init(context, appID);
                break;
            case 2:
                mDingEntrance.init(context, appID);
                break;
        }
    }

    public void startServer(int mirrorType, Object... args) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.startServer(args);
                break;
            case 2:
                mDingEntrance.startServer(args);
                break;
        }
    }

    /**
     * There is no mirrorType check: the result is whatever DingEntrance returns, whichever back
     * end is active.
     */
    public int enterDingModel() {
        int result = mDingEntrance.enterDingModel();
        return result;
    }

    public int quitDingModel() {
        int result = mDingEntrance.quitDingModel();
        return result;
    }

    public void setDingServerCallback(IDingServerCallback c) {
        mDingEntrance.setServerCallback(c);
    }

    public IDingServerCallback getDingServerCallback() {
        return mDingEntrance.getDingServerCallback();
    }

    public String getDingCastCode() {
        return mDingEntrance.getCastCode();
    }

    public void startRender(int mirrorType, MirrorPlayer mPlayer, OutParameters mediaAssets) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.startRender(mPlayer, mediaAssets);
                break;
            case 2:
                mDingEntrance.startRender(mPlayer, mediaAssets);
                break;
        }
    }

    public void stopRender(int mirrorType, String sessionID, int stamp) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.stopRender(sessionID, stamp);
                break;
            case 2:
                mDingEntrance.stopRender(sessionID, stamp);
                break;
        }
    }

    /**
     * args is not passed on; each back end's stopServer is called with no arguments.
     */
    public void stopServer(int mirrorType, Object... args) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.stopServer();
                break;
            case 2:
                mDingEntrance.stopServer();
                break;
        }
    }

    public long getFrameSize(int mirrorType, int stamp) {
        // Stays 0 for a mirrorType other than 1 or 2.
        long frameSize = 0l;
        switch (mirrorType) {
            case 1:
                frameSize = mYimEntrance.getFrameSize(stamp);
                break;
            case 2:
                frameSize = mDingEntrance.getFrameSize(stamp);
                break;
        }
        return frameSize;
    }

    public String getRoomID(int mirrorType) {
        // Stays null for a mirrorType other than 1 or 2.
        String roomID = null;
        switch (mirrorType) {
            case 1:
                roomID = mYimEntrance.getRoomID();
                break;
            case 2:
                roomID = mDingEntrance.getRoomID();
                break;
        }
        return roomID;
    }

    public void release(int mirrorType) {
        switch (mirrorType) {
            case 1:
                mYimEntrance.release();
                break;
            case 2:
                mDingEntrance.release();
                break;
        }
    }

}
