/*
 * Lazily created singleton over native AAC methods; calling them throws UnsatisfiedLinkError
 * unless the native library has been loaded.
 */
package com.hpplay.sdk.sink.business.audio;

/**
 * AAC encoder and decoder of the native audio library, for 480-sample stereo frames.
 */
public class AudioEncode {
    private static AudioEncode sInstance;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized AudioEncode getInstance() {
        if (sInstance == null) {
            sInstance = new AudioEncode();
        }
        return sInstance;
    }

    public native int init(int bitRate, int sampleRate);

    public native int initDecoder(int sampleRate);

    /**
     * Encodes one PCM frame; returns 0 on success with the AAC size in outSize[0].
     */
    public native int encode(byte[] out, int[] outSize, byte[] pcm, int pcmLength);

    public native int decode(short[] out, Integer outSize, byte[] aac, int aacLength);
}
