/*
 * Implementers only need requestSuccess and requestFailed; the default methods map the raw request
 * result onto them, using one of the two error codes on failure.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;

import java.util.List;

/**
 * Result of an interaction ad request. The request reports through onRequest and
 * onCancelRequest, which pass the result on as a success with the valid ads or as a failure.
 */
public interface ADRequestListener {
    int ERROR_NO_AD = 1;
    int ERROR_CANCELLED = 2;

    void requestSuccess(List<ADBean.DataBean> dataBeans, OutParameters outParameters, ADBean.DataBean bean);

    void requestFailed(int errType, String errorMsg);

    default void onRequest(OutParameters outParameters, boolean hasAd, List<ADBean.DataBean> dataBeans) {
        if (hasAd) {
            // The third argument is always null on this path, so implementers must not rely on it.
            requestSuccess(dataBeans, outParameters, null);
        } else {
            requestFailed(ERROR_NO_AD, "no valid ad");
        }
    }

    default void onCancelRequest(OutParameters outParameters) {
        requestFailed(ERROR_CANCELLED, "request cancelled");
    }
}
