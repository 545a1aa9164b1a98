/*
 * Byte helpers for an H.264 Annex B stream: start-code detection, NAL unit type extraction, and
 * 4-byte little-endian int packing.
 */
package com.hpplay.sdk.sink.mirror;

public class CodecUtils {

    /**
     * H.264 nal_unit_type values, comparable with getFrameType's result.
     */
    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_DPA = 2;
    public static final int NAL_SLICE_DPB = 3;
    public static final int NAL_SLICE_DPC = 4;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SEI = 6;
    public static final int NAL_SPS = 7;
    public static final int NAL_PPS = 8;
    public static final int NAL_AUD = 9;
    public static final int NAL_FILLER = 12;

    /**
     * Assumes frame starts with a start code: 0x01 at index 2 means a 3-byte code, and anything
     * else means a 4-byte one. Example: 00 00 00 01 67 gives headStart 4, and 0x67 & 0x1f = 7,
     * NAL_SPS.
     */
    public static int getFrameType(byte[] frame) {
        int headStart;
        if (frame[2] == 0x01) {
            headStart = 3;
        } else {
            headStart = 4;
        }
        return (frame[headStart] & 0x1f);
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        // Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, and bytesToInt reverses it.
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    public static int bytesToInt(byte[] src) {
        int value;
        // Masking with 0xFF stops negative bytes from sign-extending into the higher bits.
        value = (src[0] & 0xFF)
                | ((src[1] & 0xFF) << 8)
                | ((src[2] & 0xFF) << 16)
                | ((src[3] & 0xFF) << 24);
        return value;
    }

    public static int isHead(byte[] bytes, int off) {
        int length;
        // The caller must keep off + 2 within the array, since only index off + 3 is
        // bounds-checked. Returns the start-code length, 4 or 3, or -1 when no start code begins
        // at off.
        if (bytes[off] == 0x00 && bytes[off + 1] == 0x00 && bytes[off + 2] == 0x00
                && off + 3 < bytes.length && bytes[off + 3] == 0x01) {
            length = 4;
        } else if (bytes[off] == 0x00 && bytes[off + 1] == 0x00 && bytes[off + 2] == 0x01) {
            length = 3;
        } else {
            length = -1;
        }
        return length;
    }

    private static boolean isVideoFrameHeadType(byte val) {
        if (val == 101 || val == 97 || val == 65)
            return true;
        return false;
    }
}
