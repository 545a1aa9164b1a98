/*
 * Routes per-key playback commands for multi-window play to the shared multiple-play controller.
 * Each call re-reads the controller from the session's multiple loader and looks up the play
 * parameters stored for the key. If both exist, it updates the inherited play info, lets the base
 * class act, then drives the controller. Queries return -1 when either lookup fails, and commands
 * just return.
 */
package com.hpplay.sdk.sink.middleware.outsidemultiple;

import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideMultipleActiveControl extends OutsideActiveControl {
    private static final String TAG = "OutsideMultipleActiveControl";
    /**
     * Holds only the result of the last lookup; every method overwrites it before use, so it never
     * works as a cache.
     */
    MultiplePlayController controller;

    private MultiplePlayController currentController() {
        return Session.getInstance().getMultipleLoader().getController();
    }

    @Override
    public void pause(String key) {
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "pause ignore,find playInfo failed");
                return;
            }
            // Inherited play info is refreshed from this key's parameters before the base pause
            // runs, and the controller acts last.
            updatePlayInfo(info);
            super.pause(key);
            controller.pause(info);
        }
    }

    @Override
    public void start(String key) {
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "pause ignore,find playInfo failed");
                return;
            }
            updatePlayInfo(info);
            super.start(key);
            controller.start(info);
        }
    }

    @Override
    public void seekStart(String key, int position) {
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "pause ignore,find playInfo failed");
                return;
            }
            // Integer division truncates: a position of 12345 becomes 12, and that same value goes
            // to the stored parameters, the base class and the controller's seek.
            info.position = position / 1000;
            updatePlayInfo(info);
            super.seekStart(key, position / 1000);
            controller.seekTo(info);
        }
    }

    @Override
    public void stop(String key, boolean stopOthers) {
        // The base stop runs first and unconditionally, so it still happens when no controller or
        // no play info exists for the key.
        super.stop(key, stopOthers);
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "stop ignore,find playInfo failed");
                return;
            }
            controller.stop(info, stopOthers);
            // The dispatcher entry for the key is released only after the controller has stopped
            // it.
            Session.getInstance().getMultipleDispatcher().release(key);
        }
    }

    @Override
    public int getCurrentPosition(String key) {
        SinkLog.i(TAG, "getCurrentPosition key:" + key);
        controller = currentController();
        if (controller == null) {
            return -1;
        }
        OutParameters info = controller.getPlayInfo(key);
        if (info == null) {
            SinkLog.w(TAG, "getCurrentPosition ignore,find playInfo failed");
            return -1;
        }
        // -1 is the not-found result shared by the position, duration and volume queries.
        return controller.getCurrentPosition(info);
    }

    @Override
    public int getDuration(String key) {
        SinkLog.i(TAG, "getDuration key:" + key);
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "getDuration ignore,find playInfo failed");
                return -1;
            }
            return controller.getDuration(info);
        }
        return -1;
    }

    @Override
    public float getPlayerVolume(String key) {
        SinkLog.i(TAG, "getPlayerVolume key:" + key);
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "getPlayerVolume ignore,find playInfo failed");
                return -1f;
            }
            return controller.getVolume(info);
        }
        return -1f;
    }

    @Override
    public void setPlayerVolume(String key, float vol) {
        SinkLog.i(TAG, "setPlayerVolume key:" + key + "\n volume:" + vol);
        controller = currentController();
        if (controller != null) {
            OutParameters info = controller.getPlayInfo(key);
            if (info == null) {
                SinkLog.w(TAG, "setPlayerVolume ignore,find playInfo failed");
                return;
            }
            // The volume value is passed through unchanged, and nothing here clamps it.
            controller.setVolume(info, vol);
        }
    }

}
