/*
 * Serializes the video decoders known to the session's MediaCodec resource cache as JSON. toJson
 * queries the cache for AVC, HEVC, VP8 and VP9 decoders in that order and concatenates the
 * results. It stores them in decs and writes each one as an entry of the decs array next to
 * manifestVer.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.codec.DecoderResult;
import com.hpplay.sdk.sink.util.codec.MediaCodecResourceCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassDecoderBean extends BaseBean {
    private static final String TAG = "PassDecoderBean";
    /**
     * Assigned only by toJson, and only when at least one decoder was found; otherwise it keeps
     * its earlier value.
     */
    public List<DecoderResult> decs;

    public PassDecoderBean() {
        manifestVer = 1;
    }

    public String toJson() {
        String jsonStr;
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            final MediaCodecResourceCache mediaCodecResourceCache = Session.getInstance().getResourceCache();
            List<DecoderResult> allDecResults = new ArrayList<>();

            // Null or empty results for a type are skipped, so a device lacking that decoder just
            // contributes nothing.
            List<DecoderResult> decResults = mediaCodecResourceCache.getDecoders("video/avc");
            if (decResults != null && !decResults.isEmpty()) {
                allDecResults.addAll(decResults);
            }

            decResults = mediaCodecResourceCache.getDecoders("video/hevc");
            if (decResults != null && !decResults.isEmpty()) {
                allDecResults.addAll(decResults);
            }

            decResults = mediaCodecResourceCache.getDecoders("video/x-vnd.on2.vp8");
            if (decResults != null && !decResults.isEmpty()) {
                allDecResults.addAll(decResults);
            }

            decResults = mediaCodecResourceCache.getDecoders("video/x-vnd.on2.vp9");
            if (decResults != null && !decResults.isEmpty()) {
                allDecResults.addAll(decResults);
            }

            // With no decoders the decs key is left out entirely, and the output holds only
            // manifestVer.
            if (allDecResults.size() > 0) {
                decs = allDecResults;
                JSONArray decArray = new JSONArray();
                for (DecoderResult result : allDecResults) {
                    JSONObject dec = new JSONObject();
                    dec.put("name", result.name);
                    dec.put("type", result.type);
                    // res is written only for positive sizes, so 1920 and 1080 give "1920x1080". A
                    // zero dimension omits the key.
                    if (result.width > 0 && result.height > 0) {
                        dec.put("res", result.width + "x" + result.height);
                    }
                    decArray.put(dec);
                }
                jb.put("decs", decArray);
            }
            jsonStr = jb.toString();
        } catch (Exception e) {
            jsonStr = "";
            SinkLog.w(TAG, e);
        }
        return jsonStr;
    }

}
