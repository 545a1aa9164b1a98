/*
 * Joins a factory method with lifecycle events, so one object both builds the ad controllers and
 * hears from them.
 */
package com.hpplay.sdk.sink.business.ads;

import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

/**
 * Builds the controller for an ad and follows its life: load, start, progress, error and end.
 */
public interface ADErrorCallback {
    /**
     * Returning null means there is no controller for this ad; ADPresenter then declines to show
     * it and returns false.
     */
    BaseADController createController(ADInfo adInfo);

    void onADLoad(BaseADController adController);

    void onADStart(BaseADController adController);

    void onADPatch(BaseADController adController, int currentTime);

    void onADError(BaseADController adController, String errorCode);

    void onADEnd(BaseADController adController, int duration);
}
