/*
 * Outcome of a VIP resource request: a failure signal or a non-empty entry list.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;

import java.util.List;

public interface VipResInfoCallback {
    void onFailed();

    void onSuccess(List<VipResInfoBean.DataEntity> list);
}
