/*
 * Base of the patch ad dispatchers: a subclass gets the candidate ads in start and hands the one
 * to show to the listener, and createController then maps that ad's media kind to the view that
 * plays it. Every controller made here shares the context given at construction. onPatch is a hook
 * for progress reports and does nothing unless overridden.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;

import java.util.List;

/**
 * Decides which of the patch ads are shown and builds their controllers.
 */
public abstract class PatchDispatcher {
    protected final Context context;

    public PatchDispatcher(Context context) {
        this.context = context;
    }

    public abstract void start(List<ADBean.DataBean> ads, PatchResultListener listener);

    /**
     * Media type 1 is a picture and 2 a video; 3 is a QR code when subType is 1.
     */
    public BaseADController createController(ADInfo info) {
        // Any other media type falls through to null, as does type 3 with another subType, so
        // callers must handle a missing controller.
        switch (info.mediaType) {
            case 1:
                return new PicADController(context);
            case 2:
                return new VideoADController(context);
            case 3:
                if (info.subType == 1) {
                    return new QRADController(context);
                }
        }
        return null;
    }

    /**
     * Progress of the shown ad, in seconds since the last report (-1 before it started).
     */
    public void onPatch(BaseADController controller, int patch) {
    }
}
