/*
 * Picture ad controller reused unchanged for cue-point ads; only its log tag differs from
 * PicADController.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;

import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;

/**
 * A picture ad shown at a cue point of the playing video.
 */
public class SceneADController extends PicADController {
    public SceneADController(Context context) {
        super(context);
        logTag = "AD_SceneADController";
    }
}
