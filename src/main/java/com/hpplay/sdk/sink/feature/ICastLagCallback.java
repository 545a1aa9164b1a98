package com.hpplay.sdk.sink.feature;

/**
 * 卡顿回调
 */

public interface ICastLagCallback {

    /**
     * Levels rise with severity, from 1 weak to 4 worst, so comparisons like level >= LAG_BAD stay
     * meaningful.
     */
    int LAG_WEAK = 1;
    int LAG_NORMAL = 2;
    int LAG_BAD = 3;
    int LAG_WORST = 4;

    /**
     * Type tells whether the lag came from the network or the decoder, independent of level.
     */
    int TYPE_NET = 0;
    int TYPE_DECODER = 1;

    class CastLag {
        /**
         * 卡顿程度
         *
         * @see #LAG_WEAK
         * @see #LAG_NORMAL
         * @see #LAG_BAD
         * @see #LAG_WORST
         */
        public int level;
        /**
         * 卡顿时累积的卡顿时长之差,单位毫秒
         */
        public int delay;
        //发送端ip地址
        public String sourceIp;
        /**
         * 卡顿发生的阶段
         *
         * @see #TYPE_NET
         * @see #TYPE_DECODER
         */
        public int type;
    }

    /**
     * One CastLag object per report, carrying level, delay, source IP and stage.
     */
    void onLag(CastLag lag);
}
