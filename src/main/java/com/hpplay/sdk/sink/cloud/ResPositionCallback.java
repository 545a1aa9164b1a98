/*
 * Implementations get either a map from sourceId to DataEntity on success, or an error message.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.cloud.ResPositionInfoBean;

import java.util.Map;

/**
 * Result of a resource position request, keyed by sourceId.
 */
public interface ResPositionCallback {
    void success(Map<String, ResPositionInfoBean.DataEntity> resPositionInfoBean);

    void error(String msg);
}
