/*
 * Entry from a DMP listing or search, holding mime type, parent id, counts, resource and thumbnail
 * URLs, size and local path, with -1 or null marking unset values.
 */
package com.hpplay.sdk.sink.dmp;

import com.hpplay.sdk.sink.util.SinkLog;

public class FolderBean extends BaseDMPBean implements Cloneable {
    private final String TAG = "FolderBean";

    /**
     * The default of -1 means no type is set; the field comments below use values 1 and 2.
     */
    public int mimeType = -1;

    //mimeType为1和2的id
    public String parentId = null;

    //mimeType为1的条目数，mimeType为2无效值
    public int childCount = -1;

    //mimeType为1是父目录下符合条件的总数
    //搜索结果的总个数
    public int totalMatches = 0;

    //协议
    public String  protocalInfo = null;
    //视频地址
    public String resourceUrl = null;

    //视频地址,直播类视频推送使用
    public String resourceRtspUrl = null;
    
    //缩略图
    public String thumbnailUrl = null;
    //文件大小
    public long size = -1;
    //文件绝对路径(仅sdcard目录下的有效)
    public String realPath = null;
    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the same string
            // references; on failure it logs and returns null.
            return super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }
}
