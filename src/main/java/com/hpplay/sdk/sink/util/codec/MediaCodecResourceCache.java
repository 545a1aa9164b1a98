/*
 * Lists a MIME type's decoders from MediaCodecList and memoizes each list in a map guarded by the
 * instance lock. getMaxSize, isHevcSupported and isCached all read through getDecoders, so only
 * the first query for a type scans the codecs.
 */
package com.hpplay.sdk.sink.util.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's video decoders by MIME type, read from MediaCodecList once per type and cached.
 */
public class MediaCodecResourceCache {
    private static final String TAG = "MediaCodecResourceCache";
    /**
     * Keys are mimeType exactly as passed, so "video/HEVC" and "video/hevc" are scanned and cached
     * separately, even though matching ignores case.
     */
    private final Map<String, List<DecoderResult>> cache = new HashMap<>();

    /**
     * @return the decoders of mimeType, hardware or software, empty when there is none
     */
    public synchronized List<DecoderResult> getDecoders(String mimeType) {
        // Returns the cached list itself, which every caller shares.
        List<DecoderResult> results = cache.get(mimeType);
        if (results != null) {
            return results;
        }
        // An exception ends the scan early; whatever was found, possibly nothing, is cached and
        // never scanned again.
        results = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    DecoderResult result = new DecoderResult();
                    result.name = info.getName();
                    result.type = type;
                    MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (video != null) {
                        Range<Integer> widths = video.getSupportedWidths();
                        result.width = widths.getUpper();
                        // The height is the largest height supported at the largest width, not the
                        // largest height overall.
                        result.height = video.getSupportedHeightsFor(result.width).getUpper();
                    }
                    results.add(result);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        cache.put(mimeType, results);
        return results;
    }

    /**
     * @return {width, height} of the largest size a decoder of mimeType takes, or null without one
     */
    public int[] getMaxSize(String mimeType) {
        int[] max = null;
        for (DecoderResult result : getDecoders(mimeType)) {
            // Areas are compared as long so width times height cannot overflow int, and ties keep
            // the earlier decoder. E.g. 1920x1088 then 4096x2160 gives {4096, 2160}.
            if (max == null || (long) result.width * result.height > (long) max[0] * max[1]) {
                max = new int[]{result.width, result.height};
            }
        }
        return max;
    }

    public boolean isHevcSupported() {
        return !getDecoders("video/hevc").isEmpty();
    }

    /** Whether a hardware HEVC decoder is among the cached decoders. */
    public boolean isCached() {
        for (DecoderResult result : getDecoders("video/hevc")) {
            // These prefixes name the Android platform's software codecs, so any other name counts
            // as hardware.
            if (!result.name.startsWith("OMX.google.") && !result.name.startsWith("c2.android.")) {
                return true;
            }
        }
        return false;
    }
}
