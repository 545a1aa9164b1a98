/*
 * Receives the outcome of a patch ad request together with its play info, either as a list of ads
 * or as a cancellation.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;

import java.util.List;

/**
 * Result of a patch ad request: the valid ads (hasAd false and null when there are none), or its
 * cancellation.
 */
public interface VideoPatchListener {
    void onRequest(OutParameters playInfo, boolean hasAd, List<ADBean.DataBean> beans);

    void onCancelRequest(OutParameters playInfo);
}
