/*
 * Reacts to the action of the intent that started it. When that action is the enable-log action,
 * it turns logging on through LogUtils and then closes itself half a second later. Its coroutines
 * run in a main-thread scope delegated from MainScope. onDestroy cancels that scope, so a pending
 * delayed finish is dropped if the activity is destroyed first.
 */
package com.mitara.boston.pad.debug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.mitara.boston.base.LogUtils
import com.mitara.boston.pad.BostonApplication
import com.mitara.boston.pad.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebugActivity : Activity(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "BostonDebugActivity"
        const val ENABLE_LOG_ACTION = "com.mitara.boston.debug.ENABLE_DEBUG_LOG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_activity)
        handleAction(intent.action)
    }

    private fun handleAction(action: String?) {
        Log.i(TAG, "$action")
        // Any other action, including a null one, matches no branch, so the activity stays open.
        when (action) {
            ENABLE_LOG_ACTION -> {
                LogUtils.init(BostonApplication.context, true)
                // Give the log switch a moment before closing the activity
                launch {
                    delay(500L)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        // Cancels the delegated MainScope so that no coroutine launched here outlives the
        // activity.
        cancel()
    }

}
