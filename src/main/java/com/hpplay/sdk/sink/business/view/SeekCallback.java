/*
 * Seek gesture events raised by SeekRelativeLayout from touch swipes and remote keys.
 */
package com.hpplay.sdk.sink.business.view;

public interface SeekCallback {
    void onSeekStart();

    void onPreSeek(int direction);

    void onSeekChanged(float dx, int direct);

    void onSeekEnd();

    void onDoubleTap();
}
