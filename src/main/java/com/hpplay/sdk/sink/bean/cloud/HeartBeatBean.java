package com.hpplay.sdk.sink.bean.cloud;

/** IM heartbeat payload; carries nothing the sink reads. */
public class HeartBeatBean {
}
