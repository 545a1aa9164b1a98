/*
 * One volatile field makes each event written by send or setEventInfo visible to readers on other
 * threads; every write replaces the previous event, and none are queued.
 */
package com.hpplay.sdk.sink.status;

import com.hpplay.sdk.sink.event.TouchEvent;

/**
 * Live state of the sink shared through Session: the last gesture seen on the mirror view. Session
 * also hands it out as the touch-event sender; with no reverse-touch link to the source in this
 * SDK, a sent event is kept as the current gesture.
 */
public class SinkStatus {
    public volatile TouchEvent eventInfo;

    public void setEventInfo(TouchEvent eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void send(TouchEvent event) {
        setEventInfo(event);
    }
}
