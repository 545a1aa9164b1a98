package com.hpplay.sdk.sink.feature;

/**
 * 作用：端上设置音量，或React
 */

public interface IVolumeCallback {

    void reduceVolume();//降低音量

    void raiseVolume();//升高音量

    /**
     * Keep the value between 0 and getMaxVolume.
     */
    void setVolume(int i);//设置当前音量大小

    int getCurrentVolume();//获取当前音量

    int getMaxVolume();//获取最大音量

}
