/*
 * Prepares the pad side of the phone link by binding the transfer layer to the current Wi-Fi
 * addresses, then registers the handlers for incoming phone commands. initConsumer runs the
 * network check before registering the four commands, and checkNetworkListen can be called again
 * later with force set to rebuild a link that already exists.
 */
package com.mitara.boston.pad.ota.transfer

import android.content.Context
import android.net.wifi.WifiManager
import com.mitara.boston.base.common.NetUtils
import com.mitara.boston.base.ota.transfer.MessageEventController
import com.mitara.boston.base.ota.transfer.TransferUtils
import com.mitara.boston.pad.ota.transfer.requestcmd.PingCommand
import com.mitara.boston.pad.ota.transfer.requestcmd.RequestBostonInfoCommand
import com.mitara.boston.pad.ota.transfer.requestcmd.RequestRebootCommand
import com.mitara.boston.pad.ota.transfer.requestcmd.SendOtaCommand
import timber.log.Timber

object PhoneCmdController {

    fun initConsumer(context: Context) {
        checkNetworkListen(context)
        MessageEventController.addMessageAction(SendOtaCommand())
        MessageEventController.addMessageAction(RequestRebootCommand())
        MessageEventController.addMessageAction(RequestBostonInfoCommand())
        MessageEventController.addMessageAction(PingCommand())
    }

    fun checkNetworkListen(context: Context, force: Boolean = false) {
        // Without force, an established link is left alone; with force, it is torn down and
        // rebuilt.
        if (TransferUtils.isP2pEstablished() && !force) {
            Timber.d("p2p already establish so just return")
            return
        }
        // A running server is shut down first, so initWhenP2PEstablish starts from a stopped
        // server.
        if (TransferUtils.isServerListening()) {
            // force reset p2p
            Timber.i("force reset p2p, shutdown server")
            TransferUtils.shutdownServer()
        }
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // An ipAddress of 0 means Wi-Fi has no address yet, so nothing is set up and the link
        // stays down until a later call.
        if (wm.dhcpInfo != null && wm.dhcpInfo.ipAddress != 0) {
            TransferUtils.initWhenP2PEstablish(
                NetUtils.intToIp(wm.dhcpInfo.gateway),
                bostonIp = NetUtils.intToIp(wm.dhcpInfo.ipAddress),
                bostonSide = true
            )
            Timber.d(
                "get wifi ip ${NetUtils.intToIp(wm.dhcpInfo.ipAddress)} geteway: ${
                    NetUtils.intToIp(
                        wm.dhcpInfo.gateway
                    )
                }"
            )
        } else {
            Timber.w("dhcpInfo is null")
        }
    }
}
