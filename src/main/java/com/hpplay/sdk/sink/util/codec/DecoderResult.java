/*
 * A plain holder filled by MediaCodecResourceCache.getDecoders; width and height stay 0 when the
 * codec has no video capabilities.
 */
package com.hpplay.sdk.sink.util.codec;

/**
 * A video decoder of the device: codec name, MIME type and largest supported size.
 */
public class DecoderResult {
    public String name;
    public String type;
    public int width;
    public int height;
}
