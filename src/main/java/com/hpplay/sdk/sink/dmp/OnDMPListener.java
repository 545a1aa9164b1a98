/*
 * Receives DMP device additions, device removals by id, and batches of added folder entries.
 */
package com.hpplay.sdk.sink.dmp;

public interface OnDMPListener {

    void onAddDevice(DeviceBean deviceBean);

    void onRemoveDevice(String id);


    /**
     * 只是单独的增加或者删除, 没有其它任何影响参数
     *
     * @param folders
     */
    void onAddFolders(FolderBean[] folders);

}
