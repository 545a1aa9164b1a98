/*
 * Receives numeric callback and query codes through ICallback and dispatches them to one shared
 * MirrorProxy. onCallback unpacks the values array by position and forwards error, start, frame,
 * stop and server-state events to the matching proxy method. onQuery answers lookups from the
 * proxy's context and class loader, the UI session, the stored Session and the device MAC.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

/**
 * Maps numeric callback codes from the implementation onto MirrorProxy handlers. Each code expects
 * a fixed layout of values, and a mismatch throws ClassCastException.
 */
class ProxyCallback implements ICallback {

    /**
     * Set once in the constructor; every callback goes to this proxy, and several queries read its
     * context and class loader.
     */
    final MirrorProxy proxy;

    ProxyCallback(MirrorProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onCallback(CallbackParameter parameter) {
        int callback = parameter.callback;
        Object[] values = parameter.values;
        // A code outside 30000–30008 matches no case and is dropped without any handler running or
        // any error.
        switch (callback) {
            case 30000:
                proxy.onError((Integer) values[0]);
                break;
            case 30001:
                // Start and stop codes take a single String at index 0, while frame codes carry
                // the String, the byte data and, for video only, a pts.
                proxy.onVideoStart((String) values[0]);
                break;
            case 30002:
                proxy.onAudioStart((String) values[0]);
                break;
            case 30003:
                // The pts arrives boxed as a Long and is unboxed here, so a null value throws.
                proxy.onReceiveVideoFrame((String) values[0], (byte[]) values[1], (Long) values[2]);
                break;
            case 30004:
                proxy.onReceiveAudioFrame((String) values[0], (byte[]) values[1]);
                break;
            case 30005:
                proxy.onVideoStop((String) values[0]);
                break;
            case 30006:
                proxy.onAudioStop((String) values[0]);
                break;
            case 30007:
                proxy.onServerStart();
                break;
            case 30008:
                proxy.onServerStop();
                break;
        }
    }

    @Override
    public Object onQuery(QueryParameter parameter) {
        // Stays null for any query code outside 40000–40011, so the caller gets null rather than
        // an exception.
        Object result = null;
        switch (parameter.query) {
            case 40000:
                result = proxy.mContext;
                break;
            case 40001:
                result = APIConstants.sClassLoader;
                break;
            case 40002:
                result = proxy.mClassLoader;
                break;
            case 40003:
                result = UiSession.getInstance().getActivity();
                break;
            case 40004:
                result = UiSession.getInstance().getRootView();
                break;
            case 40005:
                result = Session.getInstance().appId;
                break;
            case 40006:
                result = Session.getInstance().appSecret;
                break;
            case 40007:
                result = Session.getInstance().token;
                break;
            case 40008:
                // Queries 40008, 40010 and 40011 pass proxy.mContext, so their answers depend on
                // that context having been set.
                result = Session.getInstance().getUid(proxy.mContext);
                break;
            case 40009:
                result = Session.getInstance().getHid();
                break;
            case 40010:
                result = Session.getInstance().getIpAddress(proxy.mContext);
                break;
            case 40011:
                result = DeviceUtil.getMac(proxy.mContext);
                break;
        }
        return result;
    }
}
