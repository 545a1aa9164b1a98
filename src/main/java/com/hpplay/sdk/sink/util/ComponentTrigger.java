/*
 * Wraps Context calls that send broadcasts or start activities so that a failure is logged through
 * SinkLog instead of reaching the caller. If a plain broadcast fails, it is retried once with a
 * new intent whose action is prefixed with the app's package name. Activity and ordered-broadcast
 * failures are only logged.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ComponentTrigger {
    private static final String TAG = "ComponentTrigger";

    public static void sendBroadcastSafe(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            SinkLog.w(TAG, "sendBroadCast failed ", e);
            // The retry carries only the action: action "X" in package "p" becomes "p.X", and the
            // original extras, data and component are not carried over.
            sendBroadcastWithPackageName(context, intent);
        } catch (Throwable e) {
            SinkLog.w(TAG, "sendBroadCast failed ", e);
            sendBroadcastWithPackageName(context, intent);
        }
    }

    private static void sendBroadcastWithPackageName(Context context, Intent intent) {
        try {
            String command = intent.getAction();
            context.sendBroadcast(new Intent(context.getPackageName() + "." + command));
        } catch (Exception e) {
            SinkLog.w(TAG, "sendBroadCastWithPackageName failed", e);
        } catch (Throwable e) {
            SinkLog.w(TAG, "sendBroadCastWithPackageName failed", e);
        }
    }

    public static void startActivitySafe(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            try {
                // getComponent() returns null for an implicit intent, so this message can throw;
                // the inner catch keeps that from escaping.
                SinkLog.e(TAG, "no crash, startActivity " + intent.getComponent().getClassName() + " failed");
            } catch (Exception inner) {
                SinkLog.w(TAG, inner);
            }
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
            try {
                SinkLog.e(TAG, "no crash, startActivity " + intent.getComponent().getClassName() + " failed");
            } catch (Exception inner) {
                SinkLog.w(TAG, inner);
            }
        }
    }

    public static void sendOrderedBroadcastSafe(Context context, Intent intent) {
        SinkLog.w(TAG, "sendOrderedBroadcast intent: " + intent);
        try {
            // Only Exception is caught here, unlike the other two methods, which also catch
            // Throwable.
            context.sendOrderedBroadcast(intent, null);
        } catch (Exception e) {
            SinkLog.w(TAG, "sendOrderedBroadcast failed ", e);
        }
    }
}
