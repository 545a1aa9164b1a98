/*
 * Sets up process-wide services when the app starts: a static handle to the application, the toast
 * context, logging, MMKV storage, the phone command consumer and a connectivity receiver. It then
 * starts the pad state manager and the cast HAL message consumer, and reports READY then IDLE to
 * the cast HAL. Hilt injects Providers, so each dependency is built only when onCreate calls
 * get().
 */
package com.mitara.boston.pad

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.SystemProperties
import com.mitara.boston.base.LogUtils
import com.mitara.boston.base.casthal.AmlogicState
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.utils.ToastContext
import com.mitara.boston.base.utils.ToastUtil
import com.mitara.boston.pad.casthal.CastHalMsgManager
import com.mitara.boston.pad.ota.receiver.ConnectivityReceiver
import com.mitara.boston.pad.ota.transfer.PhoneCmdController
import com.mitara.boston.pad.switchers.PadStatesManager
import com.tencent.mmkv.MMKV
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltAndroidApp
class BostonApplication : Hilt_BostonApplication() {
    companion object {

        /**
         * Set in onCreate, so reading instance or context before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance : BostonApplication
            private set

        val context: Context
            get() = instance
    }
    @Inject
    lateinit var statesManager: Provider<PadStatesManager>
    @Inject
    lateinit var casthal: Provider<CastHalWrapper>
    @Inject
    lateinit var castHalMsgManager: Provider<CastHalMsgManager>

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that the toast context, and any later reader of context, sees a value.
        instance = this
        ToastUtil.setContext (object: ToastContext() {
            override val context: BostonApplication get() {
                return instance
            }

            override val tntContext: BostonApplication get() {
                return instance
            }
        })
        LogUtils.init(this)
        MMKV.initialize(this)
        PhoneCmdController.initConsumer(this)
        registerConnectivityReceiver()
        statesManager.get().init()
        castHalMsgManager.get().initConsumer()
        notifyAmlogicReady()

        // 关闭logd的日志过滤，设置失败时忽略
        try {
            SystemProperties.set("persist.logd.filter", "disable")
        } catch (e: Exception) {
        }
    }

    private fun notifyAmlogicReady() {
        // The launch returns at once, so onCreate does not wait. Inside the coroutine the calls
        // run in order, so READY is sent before IDLE.
        GlobalScope.launch {
            casthal.get().notifyAmlogicState(AmlogicState.READY)
            casthal.get().notifyAmlogicState(AmlogicState.IDLE)
        }
    }

    /**
     * Created on first read, so registerReceiver gets a non-null instance.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null
        get() {
            if (field == null) {
                field = ConnectivityReceiver()
            }
            return field
        }

    private fun registerConnectivityReceiver() {
        // If registration fails, the error is logged and startup goes on without the receiver.
        try {
            val intentFilter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }
            registerReceiver(connectivityReceiver, intentFilter)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

}
