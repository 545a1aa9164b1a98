/*
 * Mutable holder for one relayed touch, filled through its setters or directly through the public
 * fields. The setters add no checks, so values outside the documented ranges are kept as given.
 */
package com.hpplay.sdk.sink.event;

/**
 * A touch on the mirror view, in source-screen coordinates, to relay to the sending device.
 * type: 0..3 gesture kind; action: 0 down, 1 up; sendStatus: part of a relayed gesture.
 */
public class TouchEvent {
    public int type;
    public int action;
    public int x;
    public int y;
    public boolean sendStatus;

    public void setType(int type) {
        this.type = type;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setSendStatus(boolean sendStatus) {
        this.sendStatus = sendStatus;
    }
}
