/*
 * Callback given the new width and height; SizeImageView calls it after each size change.
 */
package com.hpplay.sdk.sink.business.widget;

/**
 * Told when a view gets a new size.
 */
public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
