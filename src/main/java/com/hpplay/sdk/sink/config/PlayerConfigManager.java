/*
 * Process-wide holder of the player configuration fetched from the cloud. init starts a
 * PlayerConfigRequest whose callback stores the reply's data. Both getters return that same field,
 * which stays null until a reply with data arrives.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.PlayerConfigCallback;
import com.hpplay.sdk.sink.cloud.PlayerConfigRequest;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Holds the cloud's player configuration for this model, fetched by init; null until a reply
 * with data arrives.
 */
public class PlayerConfigManager {
    private static final String TAG = "PlayerConfigManager";
    private static final PlayerConfigManager sInstance = new PlayerConfigManager();
    /**
     * Volatile, so a value written by the request callback is visible to readers on any thread.
     */
    private volatile PlayerConfigBean.DataEntity config;

    public static PlayerConfigManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        PlayerConfigRequest request = new PlayerConfigRequest(context);
        request.setResultListener(new PlayerConfigCallback() {
            @Override
            public void onResult(PlayerConfigBean bean) {
                SinkLog.i(TAG, "onResult " + (bean == null ? null : bean.status));
                // A null reply, or one without data, keeps the previous config, so a failed
                // refresh does not erase a good one.
                if (bean != null && bean.data != null) {
                    config = bean.data;
                }
            }
        });
        request.requestConfig(-1);
    }

    public PlayerConfigBean.DataEntity getConfigBean() {
        return config;
    }

    public PlayerConfigBean.DataEntity getPlayerConfig() {
        return config;
    }
}
