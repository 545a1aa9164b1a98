/*
 * Declares the single callback that an ad request hands its parsed result to.
 */
package com.hpplay.sdk.sink.business.ads;

import com.hpplay.sdk.sink.bean.ADBean;

/**
 * Receives the parsed answer of one ad engine request (null when it could not be parsed).
 */
public interface ADCallback {
    /**
     * adPosition and requestId identify which request the answer belongs to.
     */
    void onRequestAD(String adPosition, String requestId, ADBean adBean);
}
