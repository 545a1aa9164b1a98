/*
 * Reports the active network's type and runs a ten-packet ping whose output streams into a
 * scrollable dialog. pingIp starts the process and reads its output on a background coroutine.
 * Each line goes to a main-thread coroutine that lazily creates or re-shows the dialog and appends
 * the line through appendTextAndScroll.
 */
package com.mitara.boston.base.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

object NetworkUtils {
    const val DIALOG_CONTENT_FONT_SIZE = 10f
    const val PING_DIALOG_HEIGHT = 840

    /**
     * Returns the active network's ConnectivityManager type constant, counting only a network that
     * is connected.
     */
    fun getNetworkType(context: Context): Int {
        val cmg = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cmg.activeNetworkInfo
        // -1表示当前无网络
        return if (info != null && info.isConnected()) {
            info.type
        } else -1
    }

    /**
     * ping指定的ip，并把输出逐行显示在对话框中
     *
     * @param context 创建对话框所用的context
     * @param ip 要ping的地址
     */
    @Throws(IOException::class)
    fun CoroutineScope.pingIp(
        context: Context,
        ip: String?
    ): Job? {
        // A null or blank address starts no process and returns null, so callers must handle a
        // null Job.
        if (ip.isNullOrBlank()) {
            Timber.e("ip is null to ping")
            return null
        }

        // The process starts on the caller's thread before the coroutine, so exec failures reach
        // the caller as IOException.
        val p = Runtime.getRuntime().exec("ping -c 10 $ip")

        val job = launch(Dispatchers.Default) {
            Timber.d("start launch ping cmd")
            val contentView = TextView(context)
            contentView.textSize = DIALOG_CONTENT_FONT_SIZE
            contentView.height = PING_DIALOG_HEIGHT
            contentView.movementMethod = ScrollingMovementMethod()

            var alertDialog: Dialog? = null
            val bufReader = BufferedReader(InputStreamReader(p.inputStream))
            // Stops when output ends or the job is cancelled; cancellation is seen only between
            // lines, since readLine blocks.
            while (isActive) {
                val line = bufReader.readLine() ?: break
                Timber.d("pingResult: $line")

                // These coroutines run one at a time on the main thread, so the shared alertDialog
                // is created only once, on the first line.
                launch(Dispatchers.Main) {
                    if (alertDialog == null) {
                        alertDialog = appendInfoDialog(context, contentView)
                        alertDialog?.show()
                    }

                    if (alertDialog?.isShowing != true) {  //条件限定是否需要显示dialog
                        // The dialog is cancelable, so one the user dismissed reappears with the
                        // next line.
                        alertDialog?.show()
                    }

                    appendTextAndScroll(contentView, line + "\n")
                }
            }

            Timber.d("finish ping cmd")
        }

        return job
    }

    private fun appendInfoDialog(
        context: Context,
        contentView: TextView
    ): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setView(contentView)
        builder.setCancelable(true)
        return builder.create()
    }

    /**
     * Scrolls only enough to bring the last line's bottom into view; e.g. bottom 1000, scrollY
     * 100, height 840 scrolls 60 pixels.
     */
    private fun appendTextAndScroll(text: TextView, str: String) {
        text.append(str)
        val layout = text.layout
        if (layout != null) {
            //最后一行底部超出可见区域的高度
            val scrollAmount = layout.getLineBottom(
                text.lineCount - 1
            ) - text.scrollY - text.height
            if (scrollAmount > 0) {
                //将文本内容上滚scrollAmount个像素高度
                text.scrollBy(0, scrollAmount)
            }
        }
    }
}
