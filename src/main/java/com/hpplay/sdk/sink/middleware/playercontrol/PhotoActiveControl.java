/*
 * Returns fixed results for photos, where no playback operation applies: rate, start, pause, seek,
 * position and duration return -1, and stop and volume update return 0 after logging. Only the
 * player state is live, read as the load state of the photo view from the UI session's current
 * play controller.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PhotoActiveControl implements IPlayerActiveControl {
    private final String TAG = "PhotoActiveControl";
    /**
     * Looked up again on each state query, and set to null whenever no play controller exists.
     */
    private PhotoView mPhotoView;

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float a){
        SinkLog.i(TAG, "setRate do nothing");
        return -1;
    }

    @Override
    public float getRate(){
        SinkLog.i(TAG, "getRate");
        return -1.0f;
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start");
        return -1;
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause");
        return -1;
    }

    @Override
    public int seekTo(int ms) {
        SinkLog.i(TAG, "seekTo " + ms);
        return -1;
    }

    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume do thing, never should call here");
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.i(TAG, "getCurrentPosition");
        return -1;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration");
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPhotoView();
        SinkLog.i(TAG, "getPlayerState");
        // A missing view gives 0; otherwise the view's load state is passed through.
        return mPhotoView == null ? 0 : mPhotoView.getLoadState();
    }

    private void checkPhotoView() {
        PlayController playController = UiSession.getInstance().getPlayController();
        // Without a play controller the view is cleared, so a stale view from an earlier call is
        // never reported.
        if (playController == null) {
            mPhotoView = null;
        } else {
            mPhotoView = playController.getPhotoView();
        }
    }
}
