/*
 * Switches screens by observing LiveDataRepo's connection state and turns input into TRIGGERED
 * events on injected channels. Resuming resets the screen-off timer. The Hilt base class injects
 * all of these before onCreate's body runs.
 */
package com.mitara.boston.pad

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.mitara.boston.base.switchers.ChannelEventSource
import com.mitara.boston.base.switchers.PowerKeyEventSourceProvides
import com.mitara.boston.base.switchers.ScreenOffTimerProvides
import com.mitara.boston.base.switchers.SimpleEvent
import com.mitara.boston.base.switchers.Timer
import com.mitara.boston.base.switchers.TouchOrKeyboardEventSourceProvides
import com.mitara.boston.base.switchers.isShortClickKeyEvent
import com.mitara.boston.pad.cast.JalneNixController
import com.mitara.boston.pad.service.BleHelper
import com.mitara.boston.pad.service.ConnectionService
import com.mitara.boston.pad.util.Constants.KEY_SESSION
import com.mitara.boston.pad.view.CastFragment
import com.mitara.boston.pad.view.MainFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Shows MainFragment, and CastFragment while a cast is on; every touch and key is reported to the
 * state machine, the power key as its own event when it is a short click.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var jalneNixController: JalneNixController

    @TouchOrKeyboardEventSourceProvides
    @Inject
    lateinit var touchOrKeyboard: ChannelEventSource<SimpleEvent>

    @ScreenOffTimerProvides
    @Inject
    lateinit var screenOffTimer: Timer

    @PowerKeyEventSourceProvides
    @Inject
    lateinit var powerkey: ChannelEventSource<SimpleEvent>

    @Inject
    lateinit var bleHelper: BleHelper

    /**
     * Event time of the last power-key down, kept to measure the press length when the up arrives;
     * it is 0 before any press.
     */
    private var powerKeyDownTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting an already running service only delivers another start, so recreating the
        // activity does not add a second service.
        startService(Intent(this, ConnectionService::class.java))
        // After recreation the fragment manager restores the shown screen itself, so MainFragment
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            show(MainFragment())
        }
        LiveDataRepo.connectionStateData.observe(this, Observer { state ->
            val casting = supportFragmentManager.findFragmentById(android.R.id.content) is CastFragment
            val session = jalneNixController.currentSession
            // CastFragment needs the session in its arguments, so CASTING without a session shows
            // nothing new. An already shown CastFragment is not replaced when CASTING repeats.
            if (state == ConnectionState.CASTING && !casting && session != null) {
                show(CastFragment().apply { arguments = bundleOf(KEY_SESSION to session) })
            } else if (state != ConnectionState.CASTING && casting) {
                show(MainFragment())
            }
        })
    }

    private fun show(fragment: Fragment) {
        Timber.i("show ${fragment.javaClass.simpleName}")
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun onResume() {
        super.onResume()
        screenOffTimer.reset()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN counts, so one gesture sends one event however many moves follow.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchOrKeyboard.offerEvent(SimpleEvent.TRIGGERED)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_POWER) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                powerKeyDownTime = event.eventTime
            } else if (isShortClickKeyEvent(KeyEvent.ACTION_DOWN, event.action, event.eventTime - powerKeyDownTime)) {
                powerkey.offerEvent(SimpleEvent.TRIGGERED)
            }
        } else if (event.action == KeyEvent.ACTION_DOWN) {
            // Other keys report on every down, so auto-repeat of a held key sends one event per
            // repeat.
            touchOrKeyboard.offerEvent(SimpleEvent.TRIGGERED)
        }
        return super.dispatchKeyEvent(event)
    }
}
