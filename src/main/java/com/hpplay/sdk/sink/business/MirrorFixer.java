/*
 * Tracks one mirroring source across calls, using fixedPlayInfo as the shared state. canFix
 * records protocol-6 play info and says whether it differs from the recorded source. fix re-parses
 * play info through the session parser with argument 1. isFixed later checks whether a mirror cast
 * comes from the recorded source, so that saveFixedDevice can persist its uid. isFixed stays false
 * until canFix has recorded something.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorFixer {
    private final String TAG = "MirrorFixer";
    private OutParameters fixedPlayInfo;

    public boolean canFix(OutParameters playInfo) {
        SinkLog.i(TAG, "fixMirror " + playInfo);
        boolean needFix = false;
        // Null play info or any protocol other than 6 returns false and leaves fixedPlayInfo
        // untouched.
        if (playInfo != null && playInfo.protocol == 6) {
            if (fixedPlayInfo == null) {
                fixedPlayInfo = playInfo;
                needFix = true;
            } else {
                // A repeat from the same sourceUid is not fixed again, and two null uids also
                // count as the same source. A different uid replaces the record and returns true.
                if (TextUtils.equals(playInfo.sourceUid, fixedPlayInfo.sourceUid)) {
                    needFix = false;
                } else {
                    fixedPlayInfo = playInfo;
                    needFix = true;
                }
            }
        }
        return needFix;
    }

    public void fix(Context context, OutParameters playInfo) {
        Session session = Session.getInstance();
        session.getParser(context).parse(context, playInfo, 1);
    }

    public boolean isFixed(OutParameters playInfo) {
        boolean fixSuccess = false;
        // Only mirror casts with castType 2 and mimeType 102 are compared. The uid is tried first
        // and the MAC second, and an empty recorded value never matches.
        if (fixedPlayInfo != null && playInfo != null
                && playInfo.castType == 2
                && playInfo.mimeType == 102) {
            boolean result = !TextUtils.isEmpty(fixedPlayInfo.sourceUid) && TextUtils.equals(fixedPlayInfo.sourceUid, playInfo.sourceUid);
            if (result) {
                SinkLog.i(TAG, "isFixed success");
                fixSuccess = true;
            } else if (!TextUtils.isEmpty(fixedPlayInfo.sourceMac) && TextUtils.equals(fixedPlayInfo.sourceMac, playInfo.sourceMac)) {
                SinkLog.i(TAG, "isFixed success");
                fixSuccess = true;
            } else {
                SinkLog.i(TAG, "isFixed failed");
            }
        }
        return fixSuccess;
    }

    public void saveFixedDevice(OutParameters playInfo) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "saveFixedDevice " + playInfo.sourceUid);
        // An empty uid is skipped, so a match made through the MAC alone persists nothing.
        if (!TextUtils.isEmpty(playInfo.sourceUid)) {
            Preference.getInstance().saveFixedDeviceUid(playInfo.sourceUid);
        }
    }
}
