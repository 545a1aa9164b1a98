/*
 * Video ad variant for a merged ad run: each countdown tick refreshes a seconds label and skip
 * suffix, reports progress through notifyPatch once countdown is within mRemainingDuration, and
 * ends the ad at zero. It plays sourceUrl directly with a NetVideoUpdate updater.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

//合并广告视频播放
public class CombineVideoADController extends VideoADController {

    public CombineVideoADController(Context context) {
        super(context);
        logTag = "AD_CombineVideoADController";
        context2 = context;
    }

    Context context2;

    /**
     * Defaults to 0, so unless set first, patches come only once countdown reaches 0.
     */
    public void setRemainingDuration(int remainingDuration) {
        mRemainingDuration = remainingDuration;
    }

    //合并广告剩余时间
    private int mRemainingDuration;

    @Override
    public void notifyPatch() {
        SinkLog.i(logTag, "makePatch");
        if (listener != null) {
            if (startTime > 0) {
                long diff = System.currentTimeMillis() - startTime;
                listener.onADPatch(this, (int) diff / 1000);
                startTime = System.currentTimeMillis();
            } else {
                listener.onADPatch(this, -1);
            }
        }
    }

    /**
     * Everything here, the end report included, depends on skipView; without it a tick does
     * nothing. Seconds are rounded and 0 shows as 1, so 400 ms shows 1 plus the second resource.
     */
    @Override
    protected void updateCountdown(final int duration, final int countdown) {
        SinkLog.i(logTag, "updateCountdown " + " duration:" + duration + " countdown:" + countdown + " mRemainingDuration:" + mRemainingDuration + " skip: " + effectiveBean.skipTime);
        if (skipView != null) {
            if (countdown <= mRemainingDuration) {
                //倒计时不超过合并广告剩余时间时上报进度
                notifyPatch();
            }
            int seconds = Math.round(countdown / 1000.0f);
            String defaultText = seconds == 0 ? 1 + Resource.getString("second") : seconds + Resource.getString("second");
            updateSkipTip(duration, countdown, defaultText);
            if (countdown <= 0) {
                notifyEnd();
            }
        }
    }

    @Override
    protected String getVideoPath() {
        SinkLog.i(logTag, "getVideoPath");
        // Assigns videoUpdater as a side effect; VideoPreparedListener starts it, so prepare
        // relies on this having run.
        videoUpdater = new NetVideoUpdate(context2);
        return effectiveBean.sourceUrl;
    }

    @Override
    protected int getPlayerChoice() {
        return 1;
    }
}
