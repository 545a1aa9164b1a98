package com.hpplay.sdk.sink.util.decoder;

/**
 * The session's decoder cache; see MediaCodecResourceCache.
 */
public class DecoderQuery extends com.hpplay.sdk.sink.util.codec.DecoderQuery {
}
