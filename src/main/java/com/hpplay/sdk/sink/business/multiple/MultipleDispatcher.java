/*
 * Keeps the live multi-session casts in a concurrent map keyed by session key and turns protocol
 * commands into per-session actions. startCast stores a session and announces it as infoType 100
 * and then 101 through ServerTaskManager. The handle* methods resolve the command key to every
 * stored key that contains it, then forward each matched session both to the
 * MultiplePlayController from the session's multiple loader and to the multiple reverse-control
 * middleware. Stopping also reports infoType 102 and removes the entry, and buildCastInfo builds
 * the CastInfo for each report.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.middleware.outsidemultiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks live cast sessions by key and fans control commands out to every session whose key
 * contains the command key.
 */
public class MultipleDispatcher {
    private final String tag = "MultipleDispatcher";

    /**
     * Keyed by OutParameters.getKey(); a second put with the same key replaces the earlier
     * session. The concurrent map lets stop handlers remove entries while other loops iterate over
     * its keys or values without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, OutParameters> playInfos = new ConcurrentHashMap<>();

    private Context context;

    private BridgeContext protocolManager;

    public MultipleDispatcher(Context context) {
        this.context = context;
        // The bridge context is read once here, so later calls use this reference rather than
        // re-reading Session.
        this.protocolManager = Session.getInstance().protocolParams;
    }

    public void startCast(OutParameters out) {
        printAliveSession();
        SinkLog.i(tag, "startCast " + out.getKey());
        if (out.protocol == 5) {
            // Only protocol 5 asks the control callback to load, and this happens before the
            // session is stored or announced.
            protocolManager.controlCallback.load(out.getKey());
        }

        // The session is stored before the 100 and 101 notifications go out, so listeners can
        // already look it up.
        playInfos.put(out.getKey(), out);
        dispatchCastInfo(100, out);
        dispatchCastInfo(101, out);
    }

    /**
     * Stops other sessions from the same source unless they are duplicates of this cast; a
     * protocol change also disconnects.
     */
    public void stopDeviceCasts(OutParameters out) {
        // Each other stored session is checked; handleStopControl may remove entries from the map
        // during this loop, which the concurrent map's iterator tolerates.
        for (OutParameters out2 : playInfos.values()) {
            // This is a reference check, so a different object with the same key as out is still
            // compared.
            if (out != out2) {
                boolean sameSource = isSameSource(out, out2);
                boolean duplicateParameters = SinkUtils.isDuplicateParameters(out2, out);
                SinkLog.i(tag, "stopDeviceCasts " + sameSource + "/" + duplicateParameters);
                if (sameSource && !duplicateParameters) {
                    // disConnect is true only when the protocols differ; for example,
                    // out2.protocol 5 against out.protocol 1 gives true, while 5 against 5 gives
                    // false.
                    handleStopControl(out2, out2.protocol != out.protocol);
                }
            }
        }
    }

    /**
     * Matches on uid, mac or ip in that order of checks; an empty field on the first argument
     * never counts as a match.
     */
    private boolean isSameSource(OutParameters out1, OutParameters out2) {
        if (out1 == null || out2 == null) {
            return false;
        }
        return (!TextUtils.isEmpty(out1.sourceUid) && TextUtils.equals(out1.sourceUid, out2.sourceUid))
                || (!TextUtils.isEmpty(out1.sourceMac) && TextUtils.equals(out1.sourceMac, out2.sourceMac))
                || (!TextUtils.isEmpty(out1.sourceIp) && TextUtils.equals(out1.sourceIp, out2.sourceIp));
    }

    public void handlePlayControl(OutParameters out) {
        SinkLog.i(tag, "handlePlayControl " + out);
        List<OutParameters> infos = getMatchingPlayInfos(out);
        if (infos == null || infos.size() <= 0) {
            SinkLog.w(tag, "handlePlayControl ignore");
            return;
        }
        // Without a controller the command is dropped, and the reverse-control middleware is not
        // told either.
        MultiplePlayController controller = getCastController();
        if (controller == null) {
            SinkLog.w(tag, "handlePlayControl ignore 2");
            return;
        }
        for (OutParameters playInfo : infos) {
            controller.start(playInfo);
            // The middleware is called after the controller for each session, one key at a time.
            Session.getInstance().getMultipleReverseControl().start(playInfo.getKey());
        }
    }

    public void handlePauseControl(OutParameters out) {
        SinkLog.i(tag, "handlePauseControl " + out);

        List<OutParameters> infos = getMatchingPlayInfos(out);
        if (infos == null || infos.size() <= 0) {
            SinkLog.w(tag, "handlePauseControl ignore");
            return;
        }
        MultiplePlayController controller = getCastController();
        if (controller == null) {
            SinkLog.w(tag, "handlePauseControl ignore 2");
            return;
        }
        for (OutParameters playInfo : infos) {
            controller.pause(playInfo);
            // Pause follows the same order as play: controller first, then middleware by key.
            Session.getInstance().getMultipleReverseControl().pause(playInfo.getKey());
        }
    }


    public void handleStop(OutParameters out) {
        handleStopControl(out, false);
    }

    /**
     * Substring key matching may select several sessions; each one is stopped, reported as 102 and
     * removed from the map.
     */
    public void handleStopControl(OutParameters out, boolean disConnect) {
        SinkLog.i(tag, "handleStopControl " + out);
        // Example: with command key "abc", stored keys "abc" and "abc#2" are both matched, while
        // "ab" is not.
        List<OutParameters> infos = getMatchingPlayInfos(out);
        if (infos == null || infos.size() <= 0) {
            SinkLog.w(tag, "handleStopControl ignore");
            return;
        }
        MultiplePlayController controller = getCastController();
        if (controller == null) {
            SinkLog.w(tag, "handleStopControl ignore 2");
            return;
        }
        for (OutParameters playInfo : infos) {
            // This uses the same containment rule as the lookup, so each matched session is
            // stopped.
            if (playInfo.getKey().contains(out.getKey())) {
                controller.stop(playInfo, disConnect);
                Session.getInstance().getMultipleReverseControl().stop(playInfo.getKey());
                // The 102 report is dispatched while the session is still in the map; it is
                // removed only afterwards.
                dispatchCastInfo(102, playInfo);
                removePlayInfo(playInfo.getKey());
            }
        }
    }

    public void handleSeekControl(OutParameters out) {
        SinkLog.i(tag, "handleSeekControl " + out);
        List<OutParameters> infos = getMatchingPlayInfos(out);
        if (infos == null || infos.size() <= 0) {
            SinkLog.w(tag, "handleSeekControl ignore");
            return;
        }
        MultiplePlayController controller = getCastController();
        if (controller == null) {
            SinkLog.w(tag, "handleSeekControl ignore 2");
            return;
        }
        for (OutParameters playInfo : infos) {
            // Seeks only sessions whose session ID equals the command's; a null out.sessionID
            // matches only a session whose ID is also null.
            if (TextUtils.equals(out.sessionID, playInfo.sessionID)) {
                playInfo.position = out.position;
                controller.seekTo(playInfo);
                // The position is cast to int for reverse control, so a fractional position
                // becomes 0.
                Session.getInstance().getMultipleReverseControl().seekTo(playInfo.getKey(), (int) out.position);
            }
        }
    }

    public void handleVolumeControl(OutParameters out) {
        SinkLog.i(tag, "handleVolumeControl " + out);
        List<OutParameters> infos = getMatchingPlayInfos(out);
        if (infos == null || infos.size() <= 0) {
            SinkLog.w(tag, "handleVolumeControl ignore");
            return;
        }
        // Volume commands need no play controller; they go straight to the middleware, so they
        // work even when getCastController returns null.
        OutsideMultipleReverseControl middleware = Session.getInstance().getMultipleReverseControl();
        for (OutParameters playInfo : infos) {

            // -10000 and 10000 step the volume down and up, other values set it
            switch (out.volume) {
                case -10000:
                    middleware.lowerVolume(playInfo.getKey());
                    break;
                case 10000:
                    middleware.raiseVolume(playInfo.getKey());
                    break;
                default:
                    // Any value other than the two step codes is passed through unchanged as the
                    // target volume.
                    middleware.setVolume(playInfo.getKey(), out.volume);
                    break;
            }
        }
    }

    public void handleMediaAssets(OutParameters out) {
        SinkLog.i(tag, "handleMediaAssets " + out);

        List<OutParameters> infos = getMatchingPlayInfos(out);
        if (infos == null || infos.size() <= 0) {
            SinkLog.w(tag, "handleMediaAssets ignore");
            return;
        }
        MultiplePlayController controller = getCastController();
        if (controller == null) {
            SinkLog.w(tag, "handleMediaAssets ignore 2");
            return;
        }

        for (OutParameters playInfo : infos) {
            // The shared out object is reused, so each controller call sees that session's urlID.
            out.urlID = playInfo.urlID;
            controller.updateMediaAssets(out);
        }
    }

    public void removePlayInfo(String key) {
        try {
            // ConcurrentHashMap.remove throws NullPointerException for a null key; that case is
            // only logged, and the session list is still printed.
            playInfos.remove(key);
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        printAliveSession();
    }

    /**
     * A key matches when it contains the command key, so an empty command key matches every
     * session. The result is never null, only empty.
     */
    private List<OutParameters> getMatchingPlayInfos(OutParameters out) {
        SinkLog.i(tag, "getPlayInfo size: " + playInfos.size());
        List<OutParameters> output = new ArrayList<>();
        try {
            Set<String> keys = playInfos.keySet();
            for (String key : keys) {
                SinkLog.i(tag, "getPlayInfo key: " + key + " out.getKey: " + out.getKey());
                // contains covers equality as well, so "ab" matches both "ab" and "xaby". A null
                // command key makes contains throw, which the catch turns into a logged warning
                // and the matches collected so far.
                if (key.equals(out.getKey()) || (key.contains(out.getKey()))) {
                    // The value is fetched again by key rather than taken from the entry, so it
                    // reflects the map at this moment.
                    output.add(getPlayInfo(key));
                }
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        return output;
    }


    public void release(String key) {
        removePlayInfo(key);
    }

    public OutParameters findParameters(String key) {
        return getPlayInfo(key);
    }

    public OutParameters getPlayInfo(String key) {
        // Returns null for an unknown key; callers such as findParameters pass that null on.
        return playInfos.get(key);
    }

    /**
     * True when any audio session (castType 2, mimeType 102) duplicates the given session, which
     * counts itself if it matches.
     */
    public boolean hasAudioCastOnSameSource(String key) {
        OutParameters playInfo = playInfos.get(key);
        if (playInfo == null) {
            return false;
        }
        try {
            for (OutParameters info : playInfos.values()) {
                // The stored session itself is included in the loop, so an audio session with
                // mimeType 102 counts as its own duplicate when isDuplicateParameters says so.
                if (info.castType == 2 && info.mimeType == 102 &&
                        SinkUtils.isDuplicateParameters(playInfo, info)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        return false;
    }

    public MultiplePlayController getCastController() {
        // May return null; each handler that needs the controller checks for that and stops before
        // acting.
        return Session.getInstance().getMultipleLoader().getController();
    }

    private void printAliveSession() {
        try {
            SinkLog.i(tag, "printAliveSession" + "----------------------\n");
            SinkLog.i(tag, "printAliveSession size:" + playInfos.size());
            Set<String> keys = playInfos.keySet();
            for (String key : keys) {
                SinkLog.i(tag, "printAliveSession key:" + key);
            }
            SinkLog.i(tag, "\nprintAliveSession" + "----------------------");
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
    }

    private void dispatchCastInfo(int type, OutParameters info) {
        CastInfo castInfo = buildCastInfo(info, type);
        // Only types 100, 101 and 102 are dispatched from this class, so buildCastInfo returns a
        // non-null CastInfo here.
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * Type 101 also carries the URL and media fields; an unknown type yields null.
     */
    private static CastInfo buildCastInfo(OutParameters in, int type) {
        CastInfo output = new CastInfo();
        output.key = in.getKey();
        output.castType = in.castType;
        output.mimeType = in.mimeType;
        // The client ID is derived from the session through CreateUtils rather than copied from a
        // field.
        output.clientID = CreateUtils.getClientId(in);
        output.handleInside = false;

        // older CastInfo versions may lack these fields
        if (ApiSupport.findFiledByName(output, "protocol", "int")) {
            // Protocol 100 is reported as 3, and other values pass through unchanged.
            if (in.protocol == 100) {
                output.protocol = 3;
            } else {
                output.protocol = in.protocol;
            }
        }

        // infoType mirrors the type argument, so a receiver can tell 100, 101 and 102 reports
        // apart.
        if (ApiSupport.findFiledByName(output, "infoType", "int")) {
            output.infoType = type;
        }

        switch (type) {
            case 100:
                break;
            case 101:
                // handleInside was set to false above, so this branch always copies the URL and
                // media fields.
                if (!output.handleInside) {
                    output.url = in.url;
                    output.mediaTitle = in.mediaTitle;
                    output.mediaArtist = in.mediaArtist;
                    output.mediaAlbum = in.mediaAlbum;
                    output.mediaAlbumUrl = in.mediaAlbumArtURI;
                    // The raw position is passed on, which may be a fraction of the duration
                    // (below 1) or an absolute millisecond value.
                    output.startPosition = in.position;
                }
                break;
            case 102:
            // Stop (102) and 103 reports carry only the common fields set above.
            case 103:
                break;
            default:
                // Any other type returns no CastInfo at all, so a caller passing a new type gets
                // null.
                output = null;
                break;
        }
        return output;
    }
}
