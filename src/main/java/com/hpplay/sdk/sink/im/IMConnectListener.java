package com.hpplay.sdk.sink.im;

import com.hpplay.sdk.sink.longlink.OnConnectListener;

/**
 * The IM client's connection listener.
 */
public interface IMConnectListener extends OnConnectListener {
}
