/*
 * Runs the device as a BLE peripheral: initialize opens a GATT server, registers one primary
 * service with a write characteristic and a notify characteristic, then starts advertising through
 * BleAdvertiserSupport. Bytes a client writes to the write characteristic go to the inherited
 * dataHandler, and the server reaches clients by sending notifications on the notify
 * characteristic. Connection changes reach the BleEventCallback given to initialize, so initialize
 * must run before any client connects. One shared instance is handed out by the companion's
 * getDefaultLeSupport.
 */
package com.mitara.boston.base.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context

import com.mitara.boston.base.Constants
import com.mitara.boston.base.common.getShortBtMac

import timber.log.Timber

class BleServerSupport(context: Context) : BleSupportCommon(context) {

    /**
     * Non-null only after initialize opened it; notifyCharacteristicChanged and disconnectClient
     * do nothing while it is null.
     */
    private var gattServer: BluetoothGattServer? = null

    private var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null
    /**
     * Created in setupServices, which runs only after gattServer opened, so the gattServer check
     * in notifyCharacteristicChanged also ensures this is set.
     */
    private lateinit var characteristicNotify: BluetoothGattCharacteristic
    /**
     * Set only when the server opened; restartAdvertising and stopAdvertising test isInitialized,
     * so they do nothing otherwise.
     */
    private lateinit var bleAdvertiserSupport: BleAdvertiserSupport
    private lateinit var bleEventCallback: BleEventCallback

    interface BleEventCallback {
        fun onConnectCallback(device: BluetoothDevice)
        fun onDisconnectCallback(device: BluetoothDevice)
    }

    /**
     * Stores the callback first so connection events that follow the server opening can reach it.
     * Advertising starts only when the adapter offers an advertiser and the GATT server opens;
     * each failure is logged and leaves the object without a server.
     */
    fun initialize(eventCallback: BleEventCallback) {
        bleEventCallback = eventCallback
        bluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser
        if (bluetoothLeAdvertiser != null) {
            gattServer = bluetoothManager.openGattServer(context, BluetoothGattServerCallbackIml())
            if (gattServer != null) {
                // Empties the server's service list before setupServices adds its one service, so
                // that service is registered once.
                gattServer!!.clearServices()
                setupServices()
                val address = getShortBtMac(bluetoothAdapter.address)
                Timber.d("BleAdvertise address=$address")
                bleAdvertiserSupport = BleAdvertiserSupport(bluetoothLeAdvertiser!!, address)
                bleAdvertiserSupport.startAdvertising()
            } else Timber.e("GattServer open failed!!!")
        } else {
            bluetoothLeAdvertiser = null
        }
        if (bluetoothLeAdvertiser == null) {
            Timber.e("can't get bluetoothLeAdvertiser")
        }
    }

    //服务端发送数据给客户端
    fun notifyCharacteristicChanged(data: ByteArray, device: BluetoothDevice): Boolean {
        // Returns false when no server is open, otherwise the platform call's result, sent with
        // confirm false as a notification rather than an indication. The data is wrapped by
        // BlePacketData first, so the logged length is that of the wrapped bytes, not data.size.
        var result = false
        gattServer?.let {
            val blePacketData = BlePacketData(data)
            characteristicNotify.value = blePacketData.toByteArray()
            Timber.d("notifyCharacteristicChanged value=${String(data)},length=${characteristicNotify.value.size}")
            result = it.notifyCharacteristicChanged(device, characteristicNotify, false)
        }
        return result
    }

    fun disconnectClient(device: BluetoothDevice?) {
        // A null device is ignored; otherwise the server drops its link to that client.
        device?.let {
            Timber.i("disconnectClient $it")
            gattServer?.cancelConnection(it)
        }
    }

    fun restartAdvertising() {
        Timber.i("restartAdvertising")
        if (::bleAdvertiserSupport.isInitialized) bleAdvertiserSupport.startAdvertising()
    }

    fun stopAdvertising() {
        Timber.i("stopAdvertising")
        if (::bleAdvertiserSupport.isInitialized) bleAdvertiserSupport.stopAdvertising()
    }

    //服务
    private fun setupServices() {
        val service = BluetoothGattService(
            Constants.BleConstants.service_UUID.uuid,
            BluetoothGattService.SERVICE_TYPE_PRIMARY
        )
        //写特征值
        val writeCharacteristic = BluetoothGattCharacteristic(
            Constants.BleConstants.CHARACTERISTIC_WRITE_UUID.uuid,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        // Starts with the bytes of presetData, the same bytes onCharacteristicReadRequest returns
        // for this characteristic.
        writeCharacteristic.value = presetData.toByteArray()
        //读特征值
        characteristicNotify = BluetoothGattCharacteristic(
            Constants.BleConstants.CHARACTERISTIC_NOTIFY_UUID.uuid,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_READ
        )
        service.addCharacteristic(writeCharacteristic)
        service.addCharacteristic(characteristicNotify)
        // The outcome arrives later in onServiceAdded, where it is only logged.
        gattServer!!.addService(service)
    }

    /**
     * Handles client requests; every read or write request is answered with GATT_SUCCESS so the
     * client's pending operation completes.
     */
    private inner class BluetoothGattServerCallbackIml : BluetoothGattServerCallback() {
        //连接状态发生变化的时候调用
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            // A change with a non-success status is neither logged nor passed to the callback.
            if (GATT_SUCCESS == status) {
                Timber.d("onConnectionStateChange, device=${device.address}; status=$status->$newState")
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    bleEventCallback?.onConnectCallback(device)
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    bleEventCallback?.onDisconnectCallback(device)
                }
            }
        }

        override fun onServiceAdded(status: Int, service: BluetoothGattService) {
            super.onServiceAdded(status, service)
            if (status == GATT_SUCCESS) {
                Timber.d("onServiceAdded status = GATT_SUCCESS service=${service.uuid}")
            } else {
                Timber.d("onServiceAdded status = $status")
            }
        }

        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic
        ) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
            val uuid = characteristic.uuid.toString()
            Timber.d("onCharacteristicReadRequest: UUID =$uuid")
            var data: ByteArray? = null
            // Case-insensitive UUID match; only the write characteristic returns content, always
            // presetData, and a read of any other characteristic, the notify one included, is
            // answered with null data.
            if (uuid.equals(Constants.BleConstants.CHARACTERISTIC_WRITE_UUID.uuid.toString(), true)) {
                data = presetData.toByteArray()
            }
            gattServer!!.sendResponse(device, requestId, GATT_SUCCESS, offset, data)
        }

        //客户端写特征值的时候调用
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,// 请求id，回复时需要带上
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int, // 偏移量
            value: ByteArray // 客户端写到服务端的值
        ) {
            super.onCharacteristicWriteRequest(
                device,
                requestId,
                characteristic,
                preparedWrite,
                responseNeeded,
                offset,
                value
            )
            val uuid = characteristic.uuid.toString()
            Timber.d("onCharacteristicWriteRequest: UUID =$uuid")
            // Only writes to the write characteristic are parsed, along with the sending device;
            // other writes are acknowledged without parsing.
            if (uuid.equals(Constants.BleConstants.CHARACTERISTIC_WRITE_UUID.uuid.toString(), true)) {
                dataHandler.parseData(value, device)
            }
            Timber.d("send response device-[ $device ] requestId-[$requestId] offset-[$offset]")
            // Sent whether or not responseNeeded is set, echoing the written bytes with the same
            // offset.
            gattServer!!.sendResponse(device, requestId, GATT_SUCCESS, offset, value)
        }

        override fun onDescriptorReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            descriptor: BluetoothGattDescriptor
        ) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor)
            Timber.d("onDescriptorReadRequest!!!")
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean,
            responseNeeded: Boolean, offset: Int, value: ByteArray
        ) {
            super.onDescriptorWriteRequest(
                device,
                requestId,
                descriptor,
                preparedWrite,
                responseNeeded,
                offset,
                value
            )
            Timber.d("onDescriptorWriteRequest")
            // Any descriptor write is acknowledged with the written value echoed; nothing is
            // stored.
            gattServer!!.sendResponse(device, requestId, GATT_SUCCESS, offset, value)
        }

        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            super.onNotificationSent(device, status)
            Timber.i("onNotificationSent status = $status")
        }
    }

    companion object {
        private var sLeSupport: BleServerSupport? = null
        /**
         * Text returned for reads of the write characteristic and used as its initial value.
         */
        const val presetData = "OK"
        /**
         * Synchronized so concurrent first calls create one instance; the context from the first
         * call is kept for all later callers.
         */
        @Synchronized
        fun getDefaultLeSupport(context: Context): BleServerSupport {
            if (sLeSupport == null) {
                sLeSupport = BleServerSupport(context)
            }
            return sLeSupport!!
        }
    }
}
