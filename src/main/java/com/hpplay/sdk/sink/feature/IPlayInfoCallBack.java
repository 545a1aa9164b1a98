package com.hpplay.sdk.sink.feature;

/**
 * sdk会将发送端投来的url(path)回调给已注册的回调callback
 * <p>获取url后要及时返回一个结果，才能进行下一步。</p>
 */
public interface IPlayInfoCallBack {

    /**
     * 将传入的url(path)解密后的url回传给sdk，用于sdk播放
     *
     * @param url 从发送端获取到的url(path)
     * @return 解密后的url
     */
    String onDecryptUrl(String url);

}
