/*
 * Turns horizontal touch swipes and left/right remote keys into seek callbacks, and taps or
 * confirm-style keys into onDoubleTap. One seeking flag, shared by the touch and key paths, makes
 * onSeekStart fire once at the start of a seek before onSeekChanged or onPreSeek, with onSeekEnd
 * closing it. Both paths act only while seek and touch are both enabled; otherwise touches go to
 * RelativeLayout and keys are reported unhandled.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class SeekRelativeLayout extends RelativeLayout {
    private final String TAG = "SeekRelativeLayout";

    /**
     * Horizontal distance in pixels a finger must move from its down point before a swipe counts
     * as a seek; an up event before that is treated as a tap.
     */
    private static final int SWIPE_THRESHOLD = 100;//实际使用的门限值

    /**
     * Direction codes passed to onSeekChanged and onPreSeek.
     */
    protected static final int DIRECTION_RIGHT = 1;
    protected static final int DIRECTION_LEFT = -1;

    private SeekCallback seekListener;

    /**
     * Raw screen X at ACTION_DOWN; every move delta is measured from it, not from the previous
     * event.
     */
    private float touchStartX;
    /**
     * True from the first over-threshold move or arrow press until the matching up event.
     */
    private boolean seeking = false;

    /**
     * Both this and touchEnabled must be true for onTouchEvent and handleKeyEvent to act.
     */
    protected boolean seekEnabled = true;
    private boolean touchEnabled = true;

    public SeekRelativeLayout(Context context) {
        super(context);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSeekCallback(SeekCallback listener) {
        seekListener = listener;
    }

    /**
     * Time of the previous tap, used to detect a second tap within 500 ms.
     */
    private long lastTapTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        if (seekEnabled && touchEnabled) {
            SinkLog.i(TAG, "onTouchEvent: " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SinkLog.i("SeekRelativeLayoutinfo", "ACTION_DOWN =" + event.getX());
                    touchStartX = event.getRawX();
                    seeking = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - touchStartX;
                    // Example: down at x=400, move to x=520 gives dx=120 > 100, so seeking starts
                    // and onSeekChanged(120, DIRECTION_RIGHT) follows in the same event; moving
                    // back to x=450 (dx=50) keeps seeking but reports nothing until dx leaves the
                    // band from -100 to 100.
                    if (!seeking && Math.abs(dx) > SWIPE_THRESHOLD) {
                        seeking = true;
                        if (seekListener != null) {
                            seekListener.onSeekStart();
                        }
                    }
                    if (seeking && dx > SWIPE_THRESHOLD) {
                        if (seekListener != null) {
                            seekListener.onSeekChanged(dx, DIRECTION_RIGHT);
                        }
                    } else if (seeking && dx < -SWIPE_THRESHOLD) {
                        if (seekListener != null) {
                            seekListener.onSeekChanged(dx, DIRECTION_LEFT);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    SinkLog.i(TAG, "ACTION_UP  mTouchSeek = " + seeking);
                    if (seeking) {
                        if (seekListener != null) {
                            seekListener.onSeekEnd();
                        }
                    } else {
                        // With a back view present, a tap counts as a double tap only within 500
                        // ms of the previous tap; a lone tap returns false so the event is not
                        // consumed. Since lastTapTime updates on every tap, three quick taps give
                        // two double taps.
                        if (UiSession.getInstance().getBackView() != null) {
                            long now = System.currentTimeMillis();
                            if (now - lastTapTime < 500) {
                                SinkLog.i(TAG, "onTouchEvent HaierDoubleClickHandle");
                                if (seekListener != null) {
                                    seekListener.onDoubleTap();
                                }
                            } else {
                                flag = false;
                            }
                            lastTapTime = now;
                            // Leaves the switch without the reset below, which is not needed
                            // because seeking is already false here.
                            break;
                        } else if (seeking) {
                            if (seekListener != null) {
                                seekListener.onSeekEnd();
                            }
                        } else {
                            // Without a back view, every tap reports onDoubleTap at once.
                            if (seekListener != null) {
                                seekListener.onDoubleTap();
                            }
                        }
                    }
                    seeking = false;
                    break;
            }
        } else {
            // When disabled, the base layout decides whether the event is consumed.
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    /**
     * Returns true for confirm-style and left/right arrow keys, false for any other key or while
     * seek or touch is disabled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean flag = false;
        if (seekEnabled && touchEnabled) {
            int key = event.getKeyCode();
            SinkLog.i(TAG, "handleKeyEvent: " + key);
            if (SinkUtils.isConfirmKey(event) || key == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || key == KeyEvent.KEYCODE_HEADSETHOOK || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || key == KeyEvent.KEYCODE_SPACE) {
                // Only the release fires onDoubleTap, so one press and release fires once; the
                // press is still reported as handled.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (seekListener != null) {
                        seekListener.onDoubleTap();
                    }
                }
                flag = true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Every down event, including key repeats while an arrow is held, calls preSeek
                // and so reports onPreSeek again.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        preSeek(DIRECTION_LEFT);
                    } else {
                        preSeek(DIRECTION_RIGHT);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (seekListener != null) {
                        seekListener.onSeekEnd();
                    }
                    // Clearing seeking lets the next press start a new seek with onSeekStart.
                    seeking = false;
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Opens a seek on the first call, then reports the direction on every call.
     */
    private void preSeek(int direction) {
        SinkLog.i(TAG, "preSeek direction: " + direction);
        if (!seeking) {
            seeking = true;
            if (seekListener != null) {
                seekListener.onSeekStart();
            }
        }
        if (seekListener != null) {
            seekListener.onPreSeek(direction);
        }
    }

    public void enableSeek() {
        seekEnabled = true;
    }

    public void disableSeek() {
        seekEnabled = false;
    }

    public boolean isSeekEnabled() {
        return seekEnabled;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Same effect as setSeekCallback; either setter replaces the single listener.
     */
    public void setSeekListener(SeekCallback listener) {
        seekListener = listener;
    }
}
