package com.hpplay.sdk.sink.feature;

public interface ISurfaceViewShowCallback {
    /**
     * content需要兼容旧版本的端上含义
     * <p>
     * 当端上持有surfaceView时，端上主动调用的方法时所需要的参数为播放页的key
     * 当显示背景时，不指定需要显示的清晰度(如单视频场景)时，content都为背景的url。
     * 当显示背景时，指定需要显示的清晰度(如直播场景)，content为json格式的String，包含多个url
     * </p>
     *
     * @param content 要显示的背景内容信息
     * @param isHeadFrame true:voip通话,false:主动选择要显示的配置
     */
    void onShowSurfaceView(String content, boolean isHeadFrame,String origin);

    /**
     * Takes the same content forms as onShowSurfaceView, so pass the same value used to show it.
     */
    void onDismissSurfaceView(String content, boolean isHeadFrame,String origin);
}
