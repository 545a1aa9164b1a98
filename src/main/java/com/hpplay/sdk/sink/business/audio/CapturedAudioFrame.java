/*
 * Holder of one frame; size counts payload bytes only, not the 12-byte gap.
 */
package com.hpplay.sdk.sink.business.audio;

/**
 * One captured audio frame; data keeps 12 free bytes in front for the packet header.
 */
public class CapturedAudioFrame {
    public byte[] data;
    public int size;
}
