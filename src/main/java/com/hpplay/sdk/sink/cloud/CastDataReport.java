/*
 * Static helpers that turn playback events for photos, audio and video into SinkDataReport calls.
 * Each method returns on null, derives a vuuid from sourceUid and branches on castType. Type 1
 * goes to the push reports and 2 to the mirror reports; any other value is ignored, except in
 * reportPhotoEnd, which sends every type other than 1 to the mirror end report. End reports also
 * carry the dispatch and drop counts read from the Session dispatch helper at call time.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.utils.LeLog;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class CastDataReport {
    private static final String TAG = "CastDataReport";

    /**
     * Reports that a cast arrived; the mirror branch also passes the room ID from
     * MirrorEntrance.getRoomID(1).
     */
    public static void reportCastReceiver(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportCastReceiver url " + outParameters.mimeType);
                // Only receive and mirror reports take vuuid; push success, error and end reports
                // are called without it.
                SinkDataReport.getInstance().reportPushReceive(outParameters, vuuid);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportCastReceiver mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorReceive(outParameters, vuuid, MirrorEntrance.getInstance().getRoomID(1));
            }
        }
    }

    /**
     * Photo success has no mirror mode or resolution, so the mirror report gets -1 and an empty
     * size string, and the push report gets an empty string.
     */
    public static void reportPhotoSuccess(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportPhotoSuccess url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushSuccess(outParameters, "");
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportPhotoSuccess mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorSuccess(outParameters, -1, "", vuuid);
            }
        }
    }

    /**
     * Photo failures use fixed error codes, one for push and one for mirror, rather than a code
     * from the caller.
     */
    public static void reportPhotoFailed(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportPhotoFailed url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushError(outParameters, "100103200");
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportPhotoFailed mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorError(outParameters, -1, "100102200", vuuid);
            }
        }
    }

    /**
     * Photos have no duration or position, so -1 is sent for both; the mirror report also gets -1
     * for width and height and an empty extra.
     */
    public static void reportPhotoEnd(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            int dispatchCount = Session.getInstance().getDispatchHelper().getDispatchCount();
            int dropCount = Session.getInstance().getDispatchHelper().getDropCount();
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportPhotoEnd url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushEnd(outParameters, -1, -1, dispatchCount, dropCount);
                // The early return sends every castType other than 1 to the mirror report below,
                // including values other than 2.
                return;
            }
            LeLog.i(TAG, "reportPhotoEnd mirror " + outParameters.mimeType);
            SinkDataReport.getInstance().reportMirrorEnd(outParameters, -1, -1, "", -1, -1, dispatchCount, dropCount, vuuid);
        }
    }

    /**
     * Audio reports read the current mirror mode from Preference for the mirror branch; the push
     * success report gets an empty size string.
     */
    public static void reportAudioSuccess(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportAudioSuccess url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushSuccess(outParameters, "");
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportAudioSuccess mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorSuccess(outParameters, Preference.getInstance().getMirrorMode(), "", vuuid);
            }
        }
    }

    /**
     * errorCode is forwarded unchanged to either the push or the mirror error report.
     */
    public static void reportAudioFailed(OutParameters outParameters, String errorCode) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportAudioFailed url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushError(outParameters, errorCode);
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportAudioFailed mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorError(outParameters, Preference.getInstance().getMirrorMode(), errorCode, vuuid);
            }
        }
    }

    /**
     * Audio end sends 0 for the push duration and position but -1 for every mirror size and time
     * field.
     */
    public static void reportAudioEnd(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            int dispatchCount = Session.getInstance().getDispatchHelper().getDispatchCount();
            int dropCount = Session.getInstance().getDispatchHelper().getDropCount();
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportAudioEnd url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushEnd(outParameters, 0, 0, dispatchCount, dropCount);
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportAudioEnd mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorEnd(outParameters, -1, -1, "", -1, -1, dispatchCount, dropCount, vuuid);
            }
        }
    }

    /**
     * Resolution is sent as the text "width*height", so 1920 and 1080 become "1920*1080".
     */
    public static void reportVideoSuccess(OutParameters outParameters, int width, int height) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportVideoSuccess url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushSuccess(outParameters, width + "*" + height);
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportVideoSuccess mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorSuccess(outParameters, Preference.getInstance().getMirrorMode(), width + "*" + height, vuuid);
                // After the report, the mirror video start is also passed to the Session
                // conference object.
                Session.getInstance().getConference().onMirrorVideoStart(outParameters);
            }
        }
    }

    /**
     * Same routing as reportAudioFailed, with the mirror mode read from Preference.
     */
    public static void reportVideoFailed(OutParameters outParameters, String errorCode) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportVideoFailed url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushError(outParameters, errorCode);
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportVideoFailed mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorError(outParameters, Preference.getInstance().getMirrorMode(), errorCode, vuuid);
            }
        }
    }

    /**
     * Unlike the photo and audio versions, the caller supplies size, extra, duration and position;
     * the push end report uses only duration and position.
     */
    public static void reportVideoEnd(OutParameters outParameters, int width, int height, String extra, long duration, long position) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            int dispatchCount = Session.getInstance().getDispatchHelper().getDispatchCount();
            int dropCount = Session.getInstance().getDispatchHelper().getDropCount();
            if (outParameters.castType == 1) {
                LeLog.i(TAG, "reportVideoEnd url " + outParameters.mimeType);
                SinkDataReport.getInstance().reportPushEnd(outParameters, duration, position, dispatchCount, dropCount);
            } else if (outParameters.castType == 2) {
                LeLog.i(TAG, "reportVideoEnd mirror " + outParameters.mimeType);
                SinkDataReport.getInstance().reportMirrorEnd(outParameters, width, height, extra, duration, position, dispatchCount, dropCount, vuuid);
                // The conference is told of the mirror video end after the end report, matching
                // the start hook in reportVideoSuccess.
                Session.getInstance().getConference().onMirrorVideoEnd(outParameters);
            }
        }
    }
}
