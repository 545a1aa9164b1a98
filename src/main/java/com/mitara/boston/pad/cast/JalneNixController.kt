/*
 * Wraps one JalneNix sink instance, which is configured with app credentials and direct mode when
 * the controller is built and reports sessions back through the callbacks below. Those callbacks
 * keep currentSession as the one accepted session key. They move the shared connection state
 * between CASTING and PAIRED and push each lifecycle step into the JalneNix state channel. start,
 * disconnect and release all act on that same instance, with isListening deciding whether start
 * and release do anything.
 */
package com.mitara.boston.pad.cast

import android.content.Context
import com.jalnenix.sink.JalneNix
import com.jalnenix.sink.protocol.SessionInfo
import com.mitara.boston.base.switchers.JalneNixState
import com.mitara.boston.base.utils.ToastUtil
import com.mitara.boston.pad.ConnectionState
import com.mitara.boston.pad.LiveDataRepo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * One instance per app, so all callers share the same JalneNix listener and session state.
 */
@Singleton
class JalneNixController @Inject constructor(
    @ApplicationContext context: Context
) : JalneNix.CastCallback {

    companion object {
        const val EASY_CAST_APP_ID = "YOUR_EASY_CAST_APP_ID"
        const val EASY_CAST_APP_SECRET = "YOUR_EASY_CAST_APP_SECRET"
        const val DISPLAY_NAME = "TNT go"
    }
    
    /**
     * Makes repeated start or release calls no-ops; start after release listens again on the same
     * instance.
     */
    private var isListening = false
    /**
     * Built during construction, so every method uses this one configured instance, with this
     * controller as its callback.
     */
    val jalneNix = JalneNix(context).apply {
        init()
        setAppIdAndSecret(EASY_CAST_APP_ID, EASY_CAST_APP_SECRET)
        setCallback(this@JalneNixController)
        setEnableDirect(true)
        Timber.d("init jalnenix $this")
    }

    /**
     * Key of the single accepted session, or null when none; only the callbacks below change it.
     */
    var currentSession: String? = null
        private set

    fun start() {
        if (!isListening) {
            Timber.i("jalnenix start listen ${jalneNix}")
            jalneNix.startListen(2, DISPLAY_NAME)
            isListening = true
        }
    }

    fun setSourceVersion(version: Int) {
        Timber.i("set source version to $version")
        jalneNix.setBusinessInfo("BOSTON_DARWIN_VERSION", version)
    }

    /**
     * Does nothing when there is no session; currentSession is cleared later, by onDisconnect or
     * onError for that key.
     */
    fun disconnect() {
        currentSession?.run {
            Timber.i("disconnect with session: $this")
            jalneNix.disconnect(this)
        }
    }

    /**
     * The flag is cleared before the library call, so if release throws a NullPointerException it
     * is only logged and the controller still counts as stopped.
     */
    fun release() {
        if (isListening) {
            Timber.i("release jalnenix")
            isListening = false
            try {
                jalneNix.release()
            } catch (e: NullPointerException) {
                Timber.w("release jalnenix npe")
            }
        }
    }

    override fun onConnecting(sessionKey: String) {
        Timber.i("onConnecting $sessionKey")
        // A second connection while one is held is not recorded and only shows a toast, yet
        // CONNECTING is still sent below.
        if (currentSession != null) {
            ToastUtil.toast(null, "最多支持 1 路投屏！")
        } else {
            Timber.i("connection state changed from ${LiveDataRepo.connectionStateData.value} to ${ConnectionState.CASTING}")
            LiveDataRepo.connectionStateData.postValue(ConnectionState.CASTING)
            currentSession = sessionKey
        }
        LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.CONNECTING)
    }

    override fun onConnected(sessionKey: String, info: SessionInfo) {
        Timber.i("onConnected, sessionKey: $sessionKey")

        // A key that differs from the stored one replaces it, so the connected session becomes the
        // tracked one.
        if (currentSession != sessionKey) {
            Timber.w("session key changed after connected")
            currentSession = sessionKey
        }
        LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.CONNECTED)
    }

    override fun onDisconnect(sessionKey: String, reason: Int) {
        Timber.i("onDisconnect $sessionKey, reason $reason")
        if (currentSession == sessionKey) {
            Timber.d("disconnected info for session $sessionKey")
            currentSession = null
        } else {
            Timber.d("can't find info for session $sessionKey")
        }

        // Only CASTING falls back to PAIRED; value is the last applied state, not one still
        // pending from postValue.
        if (LiveDataRepo.connectionStateData.value == ConnectionState.CASTING) {
            LiveDataRepo.connectionStateData.postValue(ConnectionState.PAIRED)
            Timber.i("connection state changed from ${ConnectionState.CASTING} to ${ConnectionState.PAIRED}")
        }
        LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.DISCONNECTED)
    }

    override fun onError(sessionKey: String, error: Int) {
        Timber.w("onError $sessionKey, error $error")
        if (currentSession == sessionKey) {
            currentSession = null
        }
        ToastUtil.toast(null, "投屏连接失败 code=$error", duration = 6)

        if (LiveDataRepo.connectionStateData.value == ConnectionState.CASTING) {
            LiveDataRepo.connectionStateData.postValue(ConnectionState.PAIRED)
            Timber.i("connection state changed from ${ConnectionState.CASTING} to ${ConnectionState.PAIRED}")
        }
        LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.DISCONNECTED)
    }

    override fun onServiceStart() {
        LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.BOUND)
        Timber.i("onServiceStart")
    }

}
