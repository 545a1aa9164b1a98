/*
 * Returns each protocol's getInstance, so repeated calls for one protocol share a single service.
 * Values match exactly: a combined mask such as PROTOCOL_MIRACAST | PROTOCOL_LEBO, or 0, takes the
 * default branch, is logged and yields null, which callers must check.
 */
package com.jalnenix.sink;

import com.jalnenix.sink.protocol.ICastService;
import com.jalnenix.sink.protocol.bytelink.ByteSinkManager;
import com.jalnenix.sink.protocol.lebo.LeboManager;
import com.jalnenix.sink.protocol.miracast.MiracastManager;
import com.jalnenix.sink.utils.Logger;

/**
 * Maps a single protocol bit to its process-wide service; null for anything else.
 */
class CastServiceFactory {
    private static final String TAG = "CastServiceFactory";

    static ICastService createCastService(int protocol) {
        switch (protocol) {
            case JalneNix.PROTOCOL_MIRACAST:
                return MiracastManager.getInstance();
            case JalneNix.PROTOCOL_LEBO:
                return LeboManager.getInstance();
            case JalneNix.PROTOCOL_BYTELINK:
                return ByteSinkManager.getInstance();
            default:
                Logger.e(TAG, "createCastService, unsupported protocol: " + protocol);
                return null;
        }
    }
}
