/*
 * Public entry points that delegate to MessageCreator, which does all of the framing; this helper
 * only gives the two message kinds separate names.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

/**
 * Builds the framed pass-through messages an app sends (actions 24580/24581).
 */
public class PassMessageHelper {

    /** Third-party app message (type 10000) carrying the source app id. */
    public static String buildMessage(Context context, PassBean passBean) {
        return MessageCreator.getPassThirdMessage(context, passBean);
    }

    /** Lebo app message (type 100). */
    public static String buildLeboMessage(Context context, PassBean passBean) {
        return MessageCreator.getPassLeboMessage(context, passBean);
    }
}
