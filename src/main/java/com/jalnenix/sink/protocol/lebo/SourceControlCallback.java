/*
 * Receives remote playback commands from the SDK and passes start, pause, stop, seek and
 * set-volume on to an ISessionCallback when one is set. The three boolean commands return false in
 * every case, duration and position are always 0, and lower and raise volume only log.
 */
package com.jalnenix.sink.protocol.lebo;

import com.jalnenix.sink.protocol.ISessionCallback;
import com.jalnenix.sink.utils.Logger;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;

public class SourceControlCallback implements IMultipleReverseControl
{
    private final String TAG = "MultipleReverseControl";
    
    /**
     * Until setSessionCallback runs, every command only logs.
     */
    private ISessionCallback mSessionCallback;
    
    public void setSessionCallback(ISessionCallback sessionCallback) {
		mSessionCallback = sessionCallback;
	}

	@Override
    public boolean start(String uid) throws IllegalStateException
    {
    	
        Logger.d(TAG, "start " + uid);
        if (mSessionCallback != null) {
			mSessionCallback.onPlay(uid);
		}
        // Returns false whether or not the session callback ran.
        return false;
    }
    
    @Override
    public boolean pause(String uid) throws IllegalStateException
    {
        Logger.d(TAG, "pause " + uid);
        if (mSessionCallback != null) {
			mSessionCallback.onPause(uid);
		}
        return false;
    }
    
    @Override
    public boolean stop(String uid) throws IllegalStateException
    {
        Logger.i(TAG, "stop ");
        if (mSessionCallback != null) {
			mSessionCallback.onStop(uid);
		}
        return false;
    }
    
    @Override
    public int getDuration(String uid)
    {
        Logger.d(TAG, "getDuration " + uid);
        // No playback state is kept here, so the SDK always sees 0.
        return 0;
    }
    
    @Override
    public int getCurrentPosition(String uid)
    {
        Logger.d(TAG, "getCurrentPosition " + uid);
        return 0;
    }
    
    @Override
    public void seekTo(String uid, int position) throws IllegalStateException
    {
        Logger.d(TAG, "seekTo " + uid + " position " + position);
        if (mSessionCallback != null) {
			mSessionCallback.onSeekTo(uid, position);
		}
    }
    
    @Override
    public void setVolume(String uid, int rate)
    {
        Logger.d(TAG, "setVolume " + uid + ", rate: " + rate);
        if (mSessionCallback != null) {
			mSessionCallback.onSetVolume(uid, rate);
		}
    }
    
    @Override
    public void lowerVolume(String uid)
    {
        // Not forwarded; only set-volume reaches the session callback.
        Logger.d(TAG, "lowerVolume " + uid);
    }
    
    @Override
    public void raiseVolume(String uid)
    {
        Logger.d(TAG, "raiseVolume " + uid);
    }
    
}
