/*
 * ImageView that carries an ADInfo for an electronic ad and checks remote key presses against its
 * trigger key. Callers set the info with setAdInfo; until then isKeyHandled returns false for
 * every key.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.hpplay.sdk.sink.business.ads.model.ADInfo;
import com.hpplay.sdk.sink.util.SinkUtils;

public class ElectronicView extends ImageView {
    public ElectronicView(Context context) {
        super(context);
    }

    public ElectronicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ElectronicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ADInfo adInfo;

    public void setAdInfo(ADInfo adInfo) {
        this.adInfo = adInfo;
    }

    public ADInfo getAdInfo() {
        return adInfo;
    }

    // triggerKey: 1 up, 2 down, 3 left, 4 right, 5 confirm
    public boolean isKeyHandled(KeyEvent event) {
        // Confirm is tested first through SinkUtils.isConfirmKey; after that only the four
        // directions can match, for triggerKey 1 to 4. There is no back key case here, so
        // triggerKey 6 never matches. For example, triggerKey 3 with KEYCODE_DPAD_LEFT gives true,
        // and with KEYCODE_DPAD_RIGHT gives false.
        boolean result = false;
        if (adInfo != null) {
            int key = event.getKeyCode();
            if (SinkUtils.isConfirmKey(event) && adInfo.triggerKey == 5) {
                result = true;
            } else {
                switch (key) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (adInfo.triggerKey == 1) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (adInfo.triggerKey == 2) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (adInfo.triggerKey == 3) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (adInfo.triggerKey == 4) {
                            result = true;
                        }
                        break;
                }
            }
        }
        return result;
    }
}
