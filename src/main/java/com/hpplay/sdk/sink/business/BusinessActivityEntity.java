/*
 * Hosts the playback screen as an activity and hands each lifecycle step, configuration change,
 * picture-in-picture change and key event to a BusinessEntity it creates in onCreate. Each
 * forwarding method calls super first and then the business object. Create, start, resume, pause,
 * stop and destroy then also notify the optional playerActivityCallback held by the Session
 * singleton, passing the activity.
 */
package com.hpplay.sdk.sink.business;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.store.Session;

public class BusinessActivityEntity extends BaseActivity {
    private static final String TAG = "BusinessActivityEntity";

    private BusinessEntity mBusiness;
    private Session mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BusinessEntity builds the root FrameLayout and sets it as the content view inside its
        // own onCreate, so getRootView is only non-null after the next line; updateScreenSize is
        // called last for that reason.
        mBusiness = new BusinessEntity(getActivity());
        mBusiness.onCreate(savedInstanceState);
        // The session is cached here, and the later lifecycle methods read the callback through
        // this field rather than fetching the singleton again.
        mSession = Session.getInstance();
        if (mSession.playerActivityCallback != null) {
            mSession.playerActivityCallback.onCreate(getActivity());
        }
        updateScreenSize(mBusiness.getRootView());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBusiness.onNewIntent(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBusiness.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        mBusiness.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        mBusiness.onStart();
        if (mSession != null && mSession.playerActivityCallback != null) {
            mSession.playerActivityCallback.onStart(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBusiness.onResume();
        if (mSession != null && mSession.playerActivityCallback != null) {
            mSession.playerActivityCallback.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mBusiness.onPause();
        if (mSession != null && mSession.playerActivityCallback != null) {
            mSession.playerActivityCallback.onPause(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mBusiness.onStop();
        if (mSession != null && mSession.playerActivityCallback != null) {
            mSession.playerActivityCallback.onStop(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBusiness.onDestroy();
        // After destruction getBusinessEntity returns null, so callers holding the activity must
        // not assume a live business object.
        mBusiness = null;
        if (mSession != null && mSession.playerActivityCallback != null) {
            mSession.playerActivityCallback.onDestroy(getActivity());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The business object gets the key first; only when it reports the event as consumed
        // (true) is the normal dispatch skipped.
        if (mBusiness.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public BusinessEntity getBusinessEntity() {
        return mBusiness;
    }


}
