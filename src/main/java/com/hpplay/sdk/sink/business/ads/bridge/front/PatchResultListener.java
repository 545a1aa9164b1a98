/*
 * Callback through which a dispatcher hands over the ad record it chose.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import com.hpplay.sdk.sink.bean.ADBean;

/**
 * Gets the ad to show for the patch.
 */
public interface PatchResultListener {
    void onResult(ADBean.DataBean dataBean);
}
