/*
 * Carries two public string fields with no logic of its own; either stays null until something
 * assigns it.
 */
package com.hpplay.sdk.sink.business.source;

/**
 * The media found for a cast URL: its id and the name shown while it loads.
 */
public class MediaSourceDataBean {
    public String vid;
    public String name;
}
