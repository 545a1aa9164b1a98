/*
 * Runs an A/B system update through UpdateEngine as a bound, foreground Android service.
 * onStartCommand reads either an HTTP payload URL with its offset, size and metadata, or a local
 * zip path. It then may reset the engine, goes foreground, binds the engine callback and takes a
 * wake lock. From there the callback drives everything: any status outside the known progress
 * states starts the update while progress is still 0, and progress and the final result are
 * written to OtaStatus and forwarded to an optional observer set through LocalBinder. isRunning
 * and isUpdating, changed under lock, stop a second start command or a second payload application
 * from running alongside the first.
 */
package com.mitara.boston.pad.ota.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.RemoteException
import android.os.UpdateEngine
import android.os.UpdateEngineCallback
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.net.toFile
import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.base.ota.transfer.TransferUtils
import com.mitara.boston.pad.R
import com.mitara.boston.pad.ota.utils.BostonStorage
import com.mitara.boston.pad.ota.utils.BostonSystemUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.util.zip.ZipException
import java.util.zip.ZipFile
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class UpdateProgressService: Hilt_UpdateProgressService(), CoroutineScope by MainScope() {

    @Inject lateinit var mUpdateEngine: UpdateEngine
    /**
     * Set once a start command is accepted and cleared only in stop(), so any further
     * onStartCommand is ignored until the current run ends.
     */
    private var isRunning = false
    /**
     * Set when startUpdate begins applying a payload, so a repeated callback status cannot start a
     * second applyPayload.
     */
    private var isUpdating = false

    fun isRunning() = isRunning

    fun isUpdating() = isUpdating

    fun setUpdating(updating: Boolean) {
        isUpdating = updating
    }

    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    private var mChannel: NotificationChannel? = null
    private val NOTIFICATION_ID = -292353579
    private val mBinder: IBinder = LocalBinder()
    private lateinit var mCallBack: UpdateEngineCallback

    private var mUpdateType = 0
    /**
     * Whole percent from the last downloading or finalizing status. The callback only starts an
     * update while this is 0, and onFinish and onFail reset it to 0.
     */
    private var mProgress = 0
    private var mUpdateWakeLock: PowerManager.WakeLock? = null
    private val lock = Any()

    private var mObserver: UpdateStatusChangeObserver? = null
        get() = field

    override fun onCreate() {
        super.onCreate()
        mCallBack = MyUpdateEngineCallback()
        initWakeLock()
    }

    private lateinit var mOtaFileUri: Uri
    private lateinit var mOtaFileMetaData: Array<String>
    /**
     * Both stay -1 until set: HTTP runs take them from intent extras, and local runs compute them
     * from the zip.
     */
    private var mOtaFileOffset: Long = -1
    private var mOtaFileSize: Long = -1

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("UpdateProgressService onStartCommand")
        // The check and the set happen under one lock, so only one of two concurrent start
        // commands gets past this point.
        synchronized(lock) {
            if (isRunning) {
                Timber.w("ota update is running, ignore this")
                return START_NOT_STICKY
            }
            isRunning = true
        }
        // A null intent only stops the service and, unlike the failure paths below, writes nothing
        // to OtaStatus.
        if (intent == null) {
            Timber.e("intent is null")
            stop()
            return START_NOT_STICKY
        }
        // The -1 default means a missing extra falls into the unknown-type failure below.
        mUpdateType = intent.getIntExtra(UPDATE_TYPE, -1)
        if (mUpdateType != TYPE_HTTP && mUpdateType != TYPE_LOCAL) {
            Timber.e("update type is null or unknown, so fail")
            onFail()
            return START_NOT_STICKY
        }
        when (mUpdateType) {
            TYPE_HTTP -> {
                // All four extras must be present; a null metadata array later falls back to an
                // empty array.
                if (!intent.hasExtra(UPDATE_ROM_URL) ||
                    !intent.hasExtra(EXTRA_OFFSET) ||
                    !intent.hasExtra(EXTRA_OTA_SIZE) ||
                    !intent.hasExtra(EXTRA_META_DATA)
                ) {
                    Timber.e("update rom by http, but some params not found")
                    onFail()
                    return START_NOT_STICKY
                }
                mOtaFileUri = Uri.parse(intent.getStringExtra(UPDATE_ROM_URL))
                mOtaFileOffset = intent.getLongExtra(EXTRA_OFFSET, -1)
                mOtaFileSize = intent.getLongExtra(EXTRA_OTA_SIZE, -1)
                mOtaFileMetaData = intent.getStringArrayExtra(EXTRA_META_DATA) ?: arrayOf()
            }
            TYPE_LOCAL -> {
                val localRomPath = intent.getStringExtra(UPDATE_ROM_LOCAL_PATH)
                if (localRomPath.isNullOrBlank()) {
                    Timber.e("intent is wrong or file not exist")
                    onFail()
                    return START_NOT_STICKY
                }
                val file = File(localRomPath)
                if (!file.exists()) {
                    Timber.e("ota file not exist")
                    onFail()
                    return START_NOT_STICKY
                }
                mOtaFileUri = Uri.fromFile(file)
            }
        }

        val abStatus = OtaStatus.mmkv.getInt(OtaStatus.AB_UPDATE_STATUS.name, -1)
        Timber.d("before invoke updateEngine, check ab_update_status: $abStatus")
        // Status values written by this class are 1 for failure, 2 while downloading or
        // finalizing, and 3 when finished. Any other stored value, including the -1 default,
        // resets the engine before binding.
        if (abStatus != 3 && abStatus != 2) {
            try {
                Timber.d("resetStatus")
                mUpdateEngine.resetStatus()
            } catch (e: RemoteException) {
                Timber.w("UpdateEngine resetStatus error, ignore it")
                e.printStackTrace()
            }
        }
        Timber.d("updateEngine bind callback")
        // Binding the callback is what starts the flow, because the first status delivered with
        // progress 0 calls startUpdate. START_REDELIVER_INTENT has the system restart the service
        // with this same intent if it is killed.
        setForeground()
        mUpdateEngine.bind(mCallBack)
        acquireWakeLock()
        return START_REDELIVER_INTENT
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setForeground() {
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            "ab_ota",
            "OTA",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // The sound is cleared so notifications on this channel post silently.
        channel.setSound(null, null)
        mNotificationManager?.createNotificationChannel(channel)

        mBuilder = NotificationCompat.Builder(
            applicationContext,
            "ab_ota"
        )
            .setSmallIcon(R.drawable.updating)
            .setContentTitle(getString(R.string.ota_updating))
            .setProgress(100, 0, false)
            .setContentText(getString(R.string.ota_updating))

        // Removes every notification this app has posted before the foreground one is shown.
        mNotificationManager?.cancelAll()
        startForeground(NOTIFICATION_ID, mBuilder!!.build())
    }

    override fun onDestroy() {
        Timber.d("service on destroy")
        // Cancelling the MainScope drops any pending onFinalizing or zip-extraction coroutine
        // before the engine callback is unbound.
        cancel()
        super.onDestroy()
        Timber.d("updateEngine unbind")
        mUpdateEngine.unbind()
        releaseWakeLock()
    }

    fun setObserver(observer: UpdateStatusChangeObserver) {
        mObserver = observer
    }

    fun clearObserver() {
        mObserver = null
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Gives in-process clients a direct reference, which they use to set the observer or read
     * progress.
     */
    inner class LocalBinder : Binder() {
        fun getService(): UpdateProgressService = this@UpdateProgressService
    }

    fun getMProgress() = mProgress

    private fun stop() {
        Timber.d("stopSelf")
        stopSelf()
        // The flags are cleared under the same lock the start paths use, so the next start command
        // is accepted.
        synchronized(lock) {
            isRunning = false
            isUpdating = false
        }
    }

    /**
     * Deletes downloaded files and records failure in OtaStatus: update no longer in process, a
     * full package needed, and status 1.
     */
    private fun onFail() {
        Timber.w("launch update failed")
        BostonStorage.deleteDownloaded(applicationContext)
        OtaStatus.put(OtaStatus.AB_UPDATE_IN_PROCESS, false)
        OtaStatus.put(OtaStatus.NEED_FULL_OTA_PACKAGE, true)
        OtaStatus.put(OtaStatus.AB_UPDATE_STATUS, 1)
        stopForeground(true)

        mObserver?.onUpdateFailed()

        stop()
        mProgress = 0
        releaseWakeLock()
    }

    private fun onDownloading(progress: Int) {
        Timber.d("launch onDownloading progress $progress")
        OtaStatus.put(OtaStatus.AB_UPDATE_STATUS, 2)
        mObserver?.updateProgress(progress)
    }

    private fun onFinalizing(progress: Int): Job {
        // Runs on the MainScope, so observer calls here happen on the main thread. The wake lock
        // is released as soon as verifying or finalizing begins.
        return launch {
            Timber.d("launch onFinalizing")
            OtaStatus.put(OtaStatus.AB_UPDATE_STATUS, 2)
            mObserver?.onFinalizing(progress)
            releaseWakeLock()
        }
    }

    private fun onFinish() {
        Timber.d("launch onFinish")
        // onFinish can be reached twice, from the UPDATED_NEED_REBOOT status and from a successful
        // payload completion; stop() clears isRunning, so the second call returns here.
        if (!isRunning) {
            Timber.d("already finished")
            return
        }
        val version = BostonSystemUtils.getModVersion()
        // Stores the version reported by the system right after the update completes.
        OtaStatus.put(OtaStatus.CURRENT_BOSTON_VERSION, version)
        OtaStatus.put(OtaStatus.NEED_FULL_OTA_PACKAGE, false)
        OtaStatus.put(OtaStatus.NOTIFICATION_CANCELED, false)
        OtaStatus.put(OtaStatus.AB_UPDATE_IN_PROCESS, false)
        OtaStatus.put(OtaStatus.AB_UPDATE_STATUS, 3)
        stopForeground(true)

        mObserver?.onUpdateSucceeded()

        stop()
        mProgress = 0

        releaseWakeLock()
    }

    inner class MyUpdateEngineCallback: UpdateEngineCallback() {

        override fun onStatusUpdate(status: Int, percent: Float) {
            Timber.d("status: $status  percent: $percent")
            when (status) {
                UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT -> {
                    //更新完成
                    onFinish()
                }
                //校验及最终处理
                UpdateEngine.UpdateStatusConstants.FINALIZING, UpdateEngine.UpdateStatusConstants.VERIFYING -> {
                    // percent arrives as a fraction, e.g. 0.4237 * 100 = 42.37, truncated to 42.
                    mProgress = (percent * 100).toInt()
                    onFinalizing(mProgress)
                }
                //正在下载升级包
                UpdateEngine.UpdateStatusConstants.UPDATE_AVAILABLE, UpdateEngine.UpdateStatusConstants.DOWNLOADING -> {
                    mProgress = (percent * 100).toInt()
                    onDownloading(mProgress)
                }
                else -> {
                    // Any other status (such as idle) starts the update only on a fresh run. Once
                    // progress is recorded, for example 42, a later idle status does not restart
                    // it.
                    if (getMProgress() == 0 && isRunning()) {
                        //启动更新
                        Timber.d("idle, start updating")
                        startUpdate()
                    }
                }
            }
        }

        override fun onPayloadApplicationComplete(errorCode: Int) {
            Timber.d("onPayloadApplicationComplete code: $errorCode")
            // SUCCESS leads to onFinish and any other code leads to onFail, each ending the
            // service run.
            if (errorCode == UpdateEngine.ErrorCodeConstants.SUCCESS) {
                //更新成功
                onFinish();
            } else {
                //更新失败
                onFail();
            }
        }
    }

    private fun startUpdate() {
        try {
            // A return inside the synchronized block leaves startUpdate entirely, so a second
            // caller never reaches the payload branch.
            synchronized(lock) {
                if (isUpdating) {
                    Timber.i("isUpdating, return")
                    return
                }
                isUpdating = true
            }
            Timber.d("startUpdate")
            // Failures of resetStatus are printed and ignored, and the update still proceeds to
            // the branch below.
            mUpdateEngine.resetStatus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (mUpdateType) {
            TYPE_HTTP -> {
                val url = mOtaFileUri.toString()
                innerABUpdate(url, mOtaFileOffset, mOtaFileSize, mOtaFileMetaData)
            }
            TYPE_LOCAL -> {
                //安装本地包
                doABUpdateFromLocal();
            }
        }
    }

    /**
     * Reads the whole properties entry, trims characters up to and including space from both ends,
     * and splits on newlines into one element per line. It returns null if the entry is missing or
     * reading throws.
     */
    fun getPropertiesFromZip(zipFile: ZipFile): Array<String>? {
        try {
            zipFile.getEntry(PAYLOAD_PROPERTIES_FILE)?.let {
                zipFile.getInputStream(it)?.use { inputStream ->
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    return String(buffer).trim { c -> c <= ' ' }.split("\n").toTypedArray()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Finds where payload.bin's data starts inside the zip by summing each earlier entry's local
     * header and compressed size. Example: "a.txt" (name 5, no extra, 100 bytes) adds 35 + 100 =
     * 135; payload.bin's header is 30 + 11 = 41, giving offset 176. The result stays [0, 0] if the
     * entry is absent or an error occurs.
     */
    fun getOffsetAndSizeFromZip(zipFile: ZipFile): LongArray {
        val res = longArrayOf(0L, 0L)
        try {
            val zipEntries = zipFile.entries()
            var totalSize: Long = 0
            while (zipEntries.hasMoreElements()) {
                val zipEntry = zipEntries.nextElement()
                // local file header: 30 fixed bytes + file name + extra field
                val headerSize = (
                        30 + (zipEntry.extra?.size ?: 0) + zipEntry.name.length).toLong()
                if (PAYLOAD_BIN_FILE == zipEntry.name) {
                    res[0] = totalSize + headerSize
                    res[1] = zipEntry.compressedSize
                    break
                }
                totalSize += headerSize + zipEntry.compressedSize
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * Marks a full package as needed, clears the cache folder, notifies the observer and stops the
     * service.
     */
    fun extractFailed() {
        OtaStatus.put(OtaStatus.NEED_FULL_OTA_PACKAGE, true)
        deleteDownloaded()
        mObserver?.onUpdateFailed()
        stop()
    }

    private fun deleteDownloaded() {
        val path = TransferUtils.otaCacheFolderPath
        val file = File(path)
        // listFiles returns null for a missing folder, in which case nothing is deleted; only
        // direct children are removed.
        val files = file.listFiles()
        files?.forEach { it.delete() }
    }

    private fun doABUpdateFromLocal() {
        Timber.d("doABUpdateFromLocal")
        // Opening and scanning the zip runs on the IO dispatcher; the nested failure launches run
        // as children of this coroutine.
        launch(Dispatchers.IO) {
            val zipFile = try {
                ZipFile(mOtaFileUri.toFile())
            } catch (e: ZipException) {
                Timber.e(e)
                null
            } catch (e: IOException) {
                Timber.e(e)
                null
            }
            if (zipFile == null) {
                Timber.e("ota zip info " + mOtaFileUri + " extract failed!")
                launch { extractFailed() }
                return@launch
            }
            val metaData = getPropertiesFromZip(zipFile)
            val offsetAndSize = getOffsetAndSizeFromZip(zipFile)
            // A size of 0 means payload.bin was not found, so the run fails just as it does for
            // missing properties.
            if (metaData == null || offsetAndSize[1] == 0L) {
                Timber.e("ota zip info $" + mOtaFileUri + " extract failed!")
                launch { extractFailed() }
                return@launch
            }
            mOtaFileMetaData = metaData
            mOtaFileOffset = offsetAndSize[0]
            mOtaFileSize = offsetAndSize[1]
            val url = mOtaFileUri.toString()
            innerABUpdate(url, mOtaFileOffset, mOtaFileSize, mOtaFileMetaData)
        }
    }

    private fun innerABUpdate(
        url: String, offset: Long, size: Long, metaData: Array<String>
    ) {
        Timber.d(
            "applyPayload url: $url offset: $offset size: $size metaProp: ${metaData.contentToString()}"
        )
        // The flag is set before applyPayload; after that, progress and completion arrive through
        // MyUpdateEngineCallback.
        OtaStatus.put(OtaStatus.AB_UPDATE_IN_PROCESS, true)
        //下载并更新
        mUpdateEngine.applyPayload(url, offset, size, metaData)
        Timber.d("applyPayload finish")
    }

    //for wake up
    private fun initWakeLock() {
        // A partial wake lock keeps the CPU running while the screen is off.
        mUpdateWakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, "boston:UpdateProgressService.mUpdateWakeLock"
        )
    }

    private fun acquireWakeLock() {
        if (!mUpdateWakeLock!!.isHeld) {
            // Acquired only if not already held, with a timeout so it cannot outlive the update
            // indefinitely. onFail, onFinish, onFinalizing and onDestroy release it.
            mUpdateWakeLock!!.acquire(WAKE_LOCK_TIMEOUT.toLong())
        }
    }

    private fun releaseWakeLock() {
        // The isHeld check keeps repeated release calls from these paths from throwing on an
        // already released lock.
        if (mUpdateWakeLock!!.isHeld) {
            mUpdateWakeLock!!.release()
        }
    }

    companion object {
        const val UPDATE_TYPE: String = "update_type"
        const val UPDATE_ROM_URL: String = "update_rom_url"
        const val UPDATE_ROM_LOCAL_PATH: String = "update_rom_version"
        const val EXTRA_OFFSET = "ota_file_offset"
        const val EXTRA_OTA_SIZE = "ota_file_size"
        const val EXTRA_META_DATA = "ota_meta_data"
        const val TYPE_HTTP: Int = 1
        const val TYPE_LOCAL: Int = 2
        private const val PAYLOAD_BIN_FILE = "payload.bin"
        private const val PAYLOAD_PROPERTIES_FILE = "payload_properties.txt"

        /**
         * 10 * 60 * 1000 ms, i.e. ten minutes.
         */
        private const val WAKE_LOCK_TIMEOUT = 10 * 60 * 1000
    }
}
