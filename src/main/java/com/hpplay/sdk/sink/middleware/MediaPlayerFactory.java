/*
 * Picks the BasePlayer view for a cast and routes loading-dialog and key-event requests to
 * Session's external media controller when one is set. A MediaControllerWrapper is used whenever a
 * controller exists and supplies a view; otherwise mime and cast type choose a built-in view.
 */
package com.hpplay.sdk.sink.middleware;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.player.AudioControllerView;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.CreateUtils;

/**
 * 播放器工厂类
 */
public class MediaPlayerFactory {
    public static BasePlayer createPlayer(Context context, OutParameters param) {
        if (Session.getInstance().mediaController != null) {
            MediaControllerWrapper view = new MediaControllerWrapper(context, param);
            // If onCreateView returns null, the wrapper is dropped and the normal selection below
            // runs.
            if (view.attachMediaController()) {
                return view;
            }
        }
        BasePlayer player;
        int type = param.mimeType;
        // mimeType 101 is tested first, so it takes the audio view for any castType. castType 2
        // with mimeType 102 takes the mirror view, and CustomFactory handles the rest.
        if (type == 101) {
            player = new AudioControllerView(context, param);
        } else if (param.castType == 2 && param.mimeType == 102) {
            player = new MirrorControllerView(context, param);
        } else {
            player = CustomFactory.createPlayer(context, param);
        }
        return player;
    }

    public static Dialog createLoadingDialog(Context context, OutParameters parameters) {
        if (Session.getInstance().mediaController != null) {
            return Session.getInstance().mediaController.onCreateLoading(context, CreateUtils.createPlayInfo(parameters));
        }
        // Callers get null when no controller is set and must cope without a dialog.
        return null;
    }

    public static boolean handleKeyEvent(KeyEvent event) {
        if (Session.getInstance().mediaController != null) {
            return Session.getInstance().mediaController.handleKeyEvent(event);
        } else {
            return false;
        }
    }
}
