/*
 * Orders files by their names parsed as integers, highest first, so the newest version directory
 * leads a sort.
 */
package com.hpplay.sdk.sink.util;

import java.io.File;
import java.util.Comparator;

public class FileComparable implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {
        int version1;
        int version2;
        try {
            version1 = Integer.parseInt(file1.getName());
            version2 = Integer.parseInt(file2.getName());
        } catch (Exception e) {
            SinkLog.w("FileComparable ", e);
            version1 = 0;
            version2 = 0;
        }
        if (version1 > version2)
            return -1;
        if (version1 < version2)
            return 1;
        return 0;
    }
}
