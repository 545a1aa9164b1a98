/*
 * Runs the A/B install step of the OTA flow and reports its progress to the phone. action() first
 * checks the stored update status and that the ROM file exists. It then binds
 * UpdateProgressService, and on connection registers itself as the observer and starts the service
 * in the foreground if needed. The observer callbacks map install progress onto a single
 * phone-facing scale: the main phase fills 0–50 and finalizing fills 50–99. destroy() undoes the
 * binding.
 */
package com.mitara.boston.pad.ota.state

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.PowerManager

import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.pad.ota.service.UpdateProgressService
import com.mitara.boston.pad.ota.service.UpdateStatusChangeObserver
import com.mitara.boston.pad.ota.transfer.NotifyPhone
import com.mitara.boston.pad.ota.utils.BostonSystemUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class StateStartUpdate(var context: Context, var otaRomLocalPath: String) :
    UpdateState(), UpdateStatusChangeObserver {

    /**
     * Set only once the service has connected, so destroy() unbinds only after a real connection.
     */
    var mIsBind = false
    /**
     * Last percent forwarded to the phone; updateProgress compares against it to throttle
     * messages.
     */
    var lastUpdateProgress = 0
    /**
     * Assigned only in onServiceConnected, so nothing that reads it may run before the connection.
     */
    lateinit var mService: UpdateProgressService

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mIsBind = true
            val binder = service as UpdateProgressService.LocalBinder
            mService = binder.getService()
            mService.setObserver(this@StateStartUpdate)
            // Starting here rather than in action() guarantees mService exists for the isRunning
            // check.
            startUpdateService(context, otaRomLocalPath)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService.clearObserver()
            mIsBind = false
        }
    }

    override fun action() {
        Timber.d("start a/b update with romPath $ ")
        // A missing key yields -1, which takes the normal install path.
        val updateStatus =
            OtaStatus.mmkv.getInt(OtaStatus.AB_UPDATE_STATUS.name, -1)
        // status 3: update already applied, waiting for reboot
        if (updateStatus == 3) {
            Timber.d("update status is in reboot, so just notify phone to request reboot")
            GlobalScope.launch(Dispatchers.IO) {
                NotifyPhone.installFinishToReboot(BostonSystemUtils.getModVersion())
            }
            return
        }
        val file = File(otaRomLocalPath)
        if (file.exists()) {
            // Stores only the file name, not the full path.
            OtaStatus.put(OtaStatus.LATEST_OTA_FILE_VERSION, file.name)
            GlobalScope.launch(Dispatchers.IO) {
                NotifyPhone.sendStartUpdating(isIndeterminate = true)
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                NotifyPhone.otaUpdateFailed(BostonSystemUtils.getModVersion())
            }
            // With no ROM file the service is never bound.
            return
        }
        val bindIntent = Intent(context, UpdateProgressService::class.java)
        // The flow continues asynchronously in mConnection.onServiceConnected.
        context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun destroy() {
        if (mIsBind) {
            mIsBind = false
            context.unbindService(mConnection)
        }
    }

    private fun reboot() {
        Timber.d("reboot")
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        pm.reboot("ota")
    }

    private fun startUpdateService(context: Context, otaRomPath: String) {
        // A service already running gets no second start intent when rebound.
        if (!mService.isRunning()) {
            Timber.d("update service is not running")
            val startIntent = Intent(context, UpdateProgressService::class.java)
            startIntent.putExtra("update_type", 2)
            startIntent.putExtra("update_rom_version", otaRomPath)
            context.startForegroundService(startIntent)
        }
    }

    override fun onUpdateFailed() {
        GlobalScope.launch(Dispatchers.IO) {
            NotifyPhone.otaUpdateFailed(BostonSystemUtils.getModVersion())
        }
    }

    override fun updateProgress(percent: Int) {
        // Sends at each 5-point step or at 95 and above; from 0, inputs 3 and 7 are dropped, while
        // 5 and 10 are sent.
        if (percent >= 95 || percent - lastUpdateProgress >= 5) {
            lastUpdateProgress = percent
            // Halving puts the main phase on 0–50, so 100 becomes 50.
            val finalPercent = percent / 2
            GlobalScope.launch(Dispatchers.IO) {
                NotifyPhone.sendStartUpdating(finalPercent)
            }
        }
    }

    override fun onFinalizing(percent: Int) {
        val finalPercent: Int
        val isIndeterminate: Boolean
        // Per the observer contract, both 0 and 100 mean the finalizing progress is unknown.
        if (percent == 0 || percent == 100) {
            finalPercent = 0
            isIndeterminate = true
        } else {
            isIndeterminate = false
            // Maps 1–99 onto 50–99, so 40 becomes 70.
            finalPercent = percent / 2 + 50
        }
        GlobalScope.launch(Dispatchers.IO) {
            NotifyPhone.sendStartUpdating(finalPercent, isIndeterminate)
        }
    }

    override fun onUpdateSucceeded() {
        GlobalScope.launch(Dispatchers.IO) {
            // Sends the same message as the already-applied path in action().
            NotifyPhone.installFinishToReboot(BostonSystemUtils.getModVersion())
        }
    }
}
