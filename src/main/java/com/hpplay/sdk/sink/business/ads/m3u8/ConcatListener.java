/*
 * Callback that receives the single ad left, whether joining the playlists succeeded or failed.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import com.hpplay.sdk.sink.bean.ADBean;

/**
 * Gets the ad to play: the first ad, pointing at the joined playlist when joining succeeded.
 */
public interface ConcatListener {
    void onConcat(ADBean.DataBean ad);
}
