/*
 * Computes accelerating seek steps for a held seek: the longer since start(), the larger the rate
 * and the shorter the required gap between steps, with the result scaled by media length.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SimplePlayerController extends PlayerController {
    private final String TAG = "SeekCalculator+PlayerView";
    private final int stepLarge = 512; // 0~1秒内的seek间隔
    private final int stepMedium = 256; // 1~2秒的seek间隔
    private final int stepSmall = 128; // 2~4秒的seek间隔
    private final int stepTiny = 64; // 4~6秒的seek间隔
    private final int stepMinimal = 32; // 6秒后的seek间隔

    @Override
    public int getSeekStep() {
        long currentTime = System.currentTimeMillis();
        // Before start() startTime is -1, so the interval is the whole clock value and lands in
        // the last bracket.
        long intervalSinceStart = currentTime - startTime; // 从连续快进开始到现在的时间长度

        // A clock set back before startTime gives 0, no step.
        if (intervalSinceStart < 0) {
            SinkLog.w(TAG, "getSeekStep never should be here");
            return 0;
        }

        int rate = 0;
        int baseStep = stepLarge;
        switch ((int) intervalSinceStart / 1000) {
            case 0:
                rate = 1;
                baseStep = stepLarge;
                break;
            case 1:
                rate = 1;
                baseStep = stepMedium;
                break;
            case 2:
            case 3:
                rate = 2;
                baseStep = stepSmall;
                break;
            case 4:
            case 5:
                rate = 3;
                baseStep = stepTiny;
                break;
            default:
                rate = 4;
                baseStep = stepMinimal;
                break;
        }
        // baseStep doubles as the minimum gap: calls less than baseStep ms after the last step
        // return 0.
        if (lastStepTime < 0 || currentTime - lastStepTime > baseStep) {
            lastStepTime = currentTime;
            int step = 1000;
            if (baseStep == stepLarge) {
                // Only the first-second bracket is capped at 10. Example with a 20-minute track
                // (factor 8): 8000 at 0.5 s, 16000 at 3 s, 32000 at 7 s; a track of an hour or
                // more gets min(23, 10) = 10, so 10000 in the first second but 23000 in the next.
                int times = Math.min(scaleStep(rate), 10);
                step = times * step;
            } else {
                int times = scaleStep(rate);
                step = times * step;
            }
            return step;
        }
        return 0;
    }

    private int scaleStep(int times) {
        if (mediaDuration <= 60000) {// 不超过1分钟，不放大
            return times * 1;
        } else if (mediaDuration < 1800000) {// 小于30分钟，放大8倍
            return times * 8;
        } else if (mediaDuration < 3600000) {// 小于1小时，放大15倍
            return times * 15;
        } else {// 1小时及以上，放大23倍
            return times * 23;
        }
    }

}
