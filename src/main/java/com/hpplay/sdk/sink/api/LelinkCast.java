/*
 * Option and action keys and their varargs pass through untouched, and the wrapper's return value
 * comes back as is; the class keeps no state beyond the wrapper.
 */
package com.hpplay.sdk.sink.api;

import android.content.Context;

import com.hpplay.sdk.sink.business.LelinkCastWrapper;

/**
 * Public front of the cast receiver SDK; every call goes to LelinkCastWrapper. The SDK's native
 * library is looked up in the app's native library dir.
 */
public class LelinkCast implements IAPI {
    private final IAPI mImpl;

    public LelinkCast(Context context, String appId, String appSecret) {
        // The wrapper gets the context as passed, not its application context; the native dir
        // comes from the app's ApplicationInfo.
        mImpl = new LelinkCastWrapper(context, appId, appSecret, context.getApplicationInfo().nativeLibraryDir);
    }

    @Override
    public Object setOption(int key, Object... values) {
        return mImpl.setOption(key, values);
    }

    @Override
    public Object getOption(int key, Object... values) {
        return mImpl.getOption(key, values);
    }

    @Override
    public Object performAction(int key, Object... values) {
        return mImpl.performAction(key, values);
    }
}
