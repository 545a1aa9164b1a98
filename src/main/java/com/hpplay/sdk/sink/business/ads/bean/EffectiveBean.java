package com.hpplay.sdk.sink.business.ads.bean;

/**
 * The ad record as the electronic popups name it.
 */
public class EffectiveBean extends com.hpplay.sdk.sink.business.ads.model.ADInfo {
}
