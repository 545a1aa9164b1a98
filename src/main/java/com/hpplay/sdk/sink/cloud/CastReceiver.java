/*
 * Callback contract for cast events from the cloud: each method receives one parsed bean for a URL
 * cast, a playback command, a mirror cast or a user connection.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;

public interface CastReceiver {
    void onReceiveUrlCast(NetCastUrlBean netCastUrlBean);

    void onReceiveCommend(NetCastCommandBean commandBean);

    void onReceiveMirrorCast(NetCastMirrorBean mirrorBean);

    void onReceiveConnect(NetCastUserBean userBean);
}
