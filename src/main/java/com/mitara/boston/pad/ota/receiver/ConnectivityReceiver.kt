/*
 * Handles connectivity broadcasts. When a broadcast reports the network as available while no p2p
 * link is established, it asks PhoneCmdController to check network listening using the application
 * context.
 */
package com.mitara.boston.pad.ota.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.mitara.boston.base.ota.transfer.TransferUtils
import com.mitara.boston.pad.BostonApplication
import com.mitara.boston.pad.ota.transfer.PhoneCmdController
import timber.log.Timber

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        Timber.d("onReceive ConnectivityReceiver")
        // The extra defaults to false, so a broadcast without it is treated as connected.
        val isDisconnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        // Both conditions are needed, so nothing is done on a disconnect or when p2p is already
        // up.
        if (!isDisconnected && !TransferUtils.isP2pEstablished()) {
            Timber.d("connection change to enable, but there is not any listening")
            PhoneCmdController.checkNetworkListen(BostonApplication.context)
            TransferUtils.isP2pEstablished()
        }
    }

}
