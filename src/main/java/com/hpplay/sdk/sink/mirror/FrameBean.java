/*
 * Plain holder for the encoded bytes of one video frame and its presentation timestamp.
 */
package com.hpplay.sdk.sink.mirror;

/**
 * One encoded mirror video frame queued for the render task.
 */
public class FrameBean {
    public byte[] frame;
    public long pts;
}
