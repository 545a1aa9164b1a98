package com.hpplay.sdk.sink.business.ads.model;

/**
 * The ad record as the dispatcher and the electronic views name it.
 */
public class ADInfo extends com.hpplay.sdk.sink.business.ads.bean.ADInfo {
}
