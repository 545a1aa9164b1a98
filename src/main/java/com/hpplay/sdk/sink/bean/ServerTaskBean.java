/*
 * Carries only the task type; a queued entry holds no other data.
 */
package com.hpplay.sdk.sink.bean;

/**
 * A queued server start or stop; type is ServerTaskManager.TYPE_START or TYPE_STOP.
 */
public class ServerTaskBean {
    public int type;
}
