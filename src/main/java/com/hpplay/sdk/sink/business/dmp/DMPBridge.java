/*
 * Forwards each call to the native method of the same name with an underscore prefix, logging most
 * of them, and ignores the native return codes. Results flow the other way: native code calls the
 * private on*FromNative methods on its own threads. Each of those wraps the listener call in a
 * Runnable posted to the main looper, so listeners always run on the UI thread, in the order the
 * native side reported.
 */
package com.hpplay.sdk.sink.business.dmp;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Java side of the native DLNA media browser (DMP) in liblelink. start hands over a device bean
 * and a folder bean as templates of the objects the native side fills in; devices and folders
 * found come back through the on*FromNative methods and reach the listener on the main thread.
 */
public class DMPBridge {
    private static final String TAG = "DMPBridge";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This is read when each posted Runnable runs, not when native code calls in, so a listener
     * set or cleared in between decides who gets the event; while it is null, events are dropped.
     */
    private OnDMPListener mListener;

    public void setDMPListener(OnDMPListener listener) {
        mListener = listener;
    }

    public void start(DeviceBean deviceTemplate, FolderBean folderTemplate) {
        SinkLog.i(TAG, "start");
        _start(deviceTemplate, folderTemplate);
    }

    public void stop() {
        SinkLog.i(TAG, "stop");
        _stop();
    }

    public void search() {
        _search();
    }

    public void browseDevice(DeviceBean device) {
        // device must not be null, because its name is read for the log before the native call.
        SinkLog.i(TAG, "browseDevice " + device.name);
        _browseDevice(device);
    }

    public void browseFolder(String deviceId, String folderId) {
        SinkLog.i(TAG, "browseFolder " + deviceId + "/" + folderId);
        _browseFolder(deviceId, folderId);
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private void onAddDeviceFromNative(final DeviceBean device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAddDevice(device);
                }
            }
        });
    }

    /**
     * Native code finds the on*FromNative methods by name and JNI signature, so renaming one or
     * changing its parameters breaks that lookup, even though Java never calls them.
     */
    @SuppressWarnings("unused")
    private void onRemoveDeviceFromNative(final String id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRemoveDevice(id);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void onAddFoldersFromNative(final FolderBean[] folders) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAddFolders(folders);
                }
            }
        });
    }

    private native int _start(DeviceBean deviceTemplate, FolderBean folderTemplate);

    private native int _stop();

    private native int _search();

    private native int _browseDevice(DeviceBean device);

    private native int _browseFolder(String deviceId, String folderId);
}
