package com.hpplay.sdk.sink.connect;

/**
 * The cloud long link under its older package name; see longlink.ConnectState.
 */
public class ConnectState extends com.hpplay.sdk.sink.longlink.ConnectState {
}
