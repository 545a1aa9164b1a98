/*
 * Turns gestures on the mirror controller view into event info on the session's sink status. Each
 * gesture type gets its own code from getEventInfo: 0 for scroll, 1 for single tap, 2 for double
 * tap and 3 for long press. Each new event replaces the stored one.
 */
package com.hpplay.sdk.sink.business.player;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MirrorControllerView view;

    MirrorGestureListener(MirrorControllerView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        SinkLog.i("MirrorControllerView", "onScroll");
        // Only the latest event e2 is sent, with the flag true; the starting event e1 and the
        // distances are not used.
        Session.getInstance().getSinkStatus().setEventInfo(view.getEventInfo(e2, 0, true));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        SinkLog.i("MirrorControllerView", " onLongPress");
        // Flags the view before the long-press event is stored.
        view.pendingTouchSend = true;
        Session.getInstance().getSinkStatus().setEventInfo(view.getEventInfo(arg0, 3, false));
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        SinkLog.i("MirrorControllerView", " onSingleTapConfirmed");
        Session.getInstance().getSinkStatus().setEventInfo(view.getEventInfo(e, 1, false));
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Session.getInstance().getSinkStatus().setEventInfo(view.getEventInfo(e, 2, false));
        SinkLog.i("MirrorControllerView", "  onDoubleTap");
        return true;
    }


}
