/*
 * Reacts to focus changes on a player menu item. It swaps the menu icon between its focused and
 * normal bitmaps and gives the item the menu's icon background or a transparent one. Unless
 * DeviceFeature disables scale animation, it also scales the item to 1.05 with an overshoot, and
 * back to 1.0 when focus is lost.
 */
package com.hpplay.sdk.sink.business.widget;

import android.graphics.Color;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * 播放器的Menu选项卡焦点状态变化监听
 */
class PlayerMenuFocusListener implements View.OnFocusChangeListener {
    /**
     * Menu whose icon view and backgrounds every focus change reads.
     */
    final PlayerMenu menu;

    PlayerMenuFocusListener(PlayerMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            SinkUtils.setBackgroundBitmap(menu.iconView, menu.focusBackground);//改变菜单icon图标
            SinkUtils.setBackgroundDrawable(v, menu.iconBackground);//改变选中的背景
        } else {
            SinkUtils.setBackgroundBitmap(menu.iconView, menu.normalBackground);
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        if (!DeviceFeature.isScaleAnimationDisabled()) {
            float scaleFactor = hasFocus ? 1.05f : 1.0f;
            final float scale = scaleFactor;
            v.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
    }
}
