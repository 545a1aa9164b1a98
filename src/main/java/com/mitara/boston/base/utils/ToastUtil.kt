/*
 * Logs a message with Timber at a level picked by type and, for levels above DEBUG, shows it as a
 * toast on the main thread. Until setContext supplies a ToastContext, both overloads do nothing,
 * not even log.
 */
package com.mitara.boston.base.utils

import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object ToastUtil {
    /**
     * While null, every toast call returns without logging.
     */
    private var toastContext: ToastContext? = null
    fun setContext(context: ToastContext) {
        toastContext = context
    }

    fun toast(showOn: ShowOn? = ShowOn.PHONE, text: String, duration: Int = Toast.LENGTH_SHORT, type: Int = Log.VERBOSE) {
        toastContext?.apply {
            when (type) {
                Log.ERROR -> {
                    Timber.e("show toast $text")
                }

                Log.INFO -> {
                    Timber.i("show toast $text")
                }

                else -> {
                    // Other types such as WARN log at debug level here but still toast, since WARN
                    // is above DEBUG.
                    Timber.d("show toast $text")
                }
            }
            // Every message is logged, but only levels above DEBUG are shown as a toast
            if (type > Log.DEBUG) {
                // Posting to the main dispatcher lets callers on any thread show toasts.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(
                        when (showOn) {
                            // Any other showOn, null included, uses tntContext.
                            ShowOn.PHONE -> context
                            else -> tntContext
                        }, text, duration).show()
                }
            }
        }
    }

    fun toast(showOn: ShowOn? = ShowOn.PHONE, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT, type: Int = Log.VERBOSE) {
        toastContext?.apply {
            val text = context.getString(resId, duration)
            toast(showOn, text, duration, type)
        }
    }
}
