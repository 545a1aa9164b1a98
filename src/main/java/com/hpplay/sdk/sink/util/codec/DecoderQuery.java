package com.hpplay.sdk.sink.util.codec;

/**
 * Decoder capability queries; see MediaCodecResourceCache.
 */
public class DecoderQuery extends MediaCodecResourceCache {
}
