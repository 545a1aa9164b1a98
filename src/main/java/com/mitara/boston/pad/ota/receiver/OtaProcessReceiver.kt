/*
 * Handles media-mounted, boot-completed and locked-boot-completed broadcasts. It compares the
 * stored version with the one the system reports to detect a finished update. When the version
 * changed, it tells the phone of the success at once over p2p, or stores a flag to tell it on
 * reconnect. It then deletes downloaded files and resets the OTA flags kept in OtaStatus.
 * Otherwise, on a full boot only, it resumes an A/B update still marked as in progress by starting
 * UpdateProgressService with a local package path.
 */
package com.mitara.boston.pad.ota.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.base.ota.transfer.TransferUtils
import com.mitara.boston.pad.ota.service.UpdateProgressService
import com.mitara.boston.pad.ota.transfer.NotifyPhone
import com.mitara.boston.pad.ota.utils.BostonStorage
import com.mitara.boston.pad.ota.utils.BostonSystemUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class OtaProcessReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("onReceive ${intent.action}")
        if (intent.action == Intent.ACTION_MEDIA_MOUNTED
            || intent.action == Intent.ACTION_BOOT_COMPLETED
            || intent.action == Intent.ACTION_LOCKED_BOOT_COMPLETED
        ) {
            var versionChanged = false
            // The empty default makes a missing stored version count as a first boot.
            val currentBostonVersion = OtaStatus.get(OtaStatus.CURRENT_BOSTON_VERSION, "")
            val realBostonVersion = BostonSystemUtils.getModVersion()
            // On a first boot the real version is stored and versionChanged stays false, so
            // nothing is reported or reset.
            if (currentBostonVersion.isNullOrBlank()) {
                Timber.d("is first boot device, update CURRENT_BOSTON_VERSION to $realBostonVersion")
                OtaStatus.put(OtaStatus.CURRENT_BOSTON_VERSION, realBostonVersion)
            } else {
                // A blank real version never counts as a change. For example, stored "1.2" with
                // real "" gives false, while stored "1.2" with real "1.3" gives true.
                versionChanged = realBostonVersion.isNotBlank() && realBostonVersion != currentBostonVersion
                Timber.d("change from $currentBostonVersion to $realBostonVersion")
            }
            // This value is written on every matching broadcast, whether or not the version
            // changed.
            OtaStatus.put(OtaStatus.AB_UPDATE_STATUS, 1)
            if (versionChanged) {
                Timber.d("versionChanged from $currentBostonVersion to $realBostonVersion")
                if (TransferUtils.isP2pEstablished()) {
                    Timber.d("versionChange and p2p is established, so notify phone update success")
                    // The send runs on the IO dispatcher in GlobalScope, so it is not bound to
                    // this onReceive call.
                    GlobalScope.launch(Dispatchers.IO) {
                        NotifyPhone.sendUpdateSuccess(realBostonVersion)
                    }
                } else {
                    Timber.d("p2p was not established, add flag NOTIFY_PHONE_OTA_SUCCESS_WHEN_RECONNECT")
                    OtaStatus.put(OtaStatus.NOTIFY_PHONE_OTA_SUCCESS_WHEN_RECONNECT, true)
                }

                BostonStorage.deleteDownloaded(context)
                // Storing the new version means a later boot with the same version does not report
                // success again.
                OtaStatus.put(OtaStatus.CURRENT_BOSTON_VERSION, realBostonVersion)
                OtaStatus.put(OtaStatus.UPDATE_STARTED, 0)
                OtaStatus.put(OtaStatus.NEED_FULL_OTA_PACKAGE, false)
                OtaStatus.put(OtaStatus.AB_UPDATE_IN_PROCESS, false)
            } else if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
                val isAbUpdating = OtaStatus.get(OtaStatus.AB_UPDATE_IN_PROCESS, false)
                // Resume an A/B update that was still in progress before the reboot
                if (isAbUpdating) {
                    val targetVersion = OtaStatus.get(OtaStatus.LATEST_OTA_FILE_VERSION, "")
                    Timber.d("resume updating after reboot, target: $targetVersion")
                    val serviceIntent = Intent(context, UpdateProgressService::class.java)
                    serviceIntent.putExtra(UpdateProgressService.UPDATE_TYPE, UpdateProgressService.TYPE_LOCAL)
                    // The path is the cache folder joined with the target version; an empty stored
                    // version leaves the path ending in a separator.
                    serviceIntent.putExtra(
                        "update_rom_version",
                        TransferUtils.otaCacheFolderPath + File.separator + targetVersion
                    )
                    context.startService(serviceIntent)
                }
            }
        }
    }

}
