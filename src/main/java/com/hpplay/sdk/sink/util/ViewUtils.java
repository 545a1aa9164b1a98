/*
 * Prepares WebView use in a process running as the system uid by creating the WebView provider
 * through reflection on hidden platform classes. The instance is stored in
 * WebViewFactory.sProviderInstance ahead of the first WebView, so the platform's own provider
 * loading is skipped. In any other uid, or when a provider already exists, nothing is done. It
 * must run before the first WebView is created in the process to have any effect.
 */
package com.hpplay.sdk.sink.util;

import android.os.Process;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Lets a WebView be created in a system-uid process, where the platform refuses to load the
 * WebView provider: the provider instance is built by reflection before the first WebView.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void prepareWebView() {
        // Only the system uid takes this path; every other process keeps the platform's normal
        // provider loading.
        if (Process.myUid() != Process.SYSTEM_UID) {
            return;
        }
        try {
            Class<?> factory = Class.forName("android.webkit.WebViewFactory");
            Field instance = factory.getDeclaredField("sProviderInstance");
            instance.setAccessible(true);
            // An existing provider is kept, so repeated calls do nothing after the first success.
            if (instance.get(null) != null) {
                return;
            }
            // Asks the factory which provider class it would use, rather than naming one.
            Method getProviderClass = factory.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegate = delegateClass.getDeclaredConstructor();
            delegate.setAccessible(true);
            // The provider is built from its constructor that takes a WebViewDelegate, with a
            // delegate from that class's hidden no-argument constructor.
            Constructor<?> provider = providerClass.getDeclaredConstructor(delegateClass);
            provider.setAccessible(true);
            instance.set(null, provider.newInstance(delegate.newInstance()));
            SinkLog.i(TAG, "prepareWebView provider ready");
        } catch (Throwable e) {
            SinkLog.w(TAG, "prepareWebView failed " + e);
        }
    }

    public static void ensureReady() {
        prepareWebView();
    }
}
