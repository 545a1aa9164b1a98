/*
 * Process-wide log sink: startWrite opens sink.log in a directory, writeLog appends lines and
 * rolls the file over, stopWrite closes it, and getLogFile zips what is on disk. The file methods
 * are synchronized, so writes, rollover and zipping never overlap; started is volatile, so
 * isStartCollectLog reads it without the lock.
 */
package com.hpplay.logwriter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes log lines to a file in the log directory. The file rolls over to a single backup once it
 * passes MAX_SIZE; getLogFile zips both into the given path.
 */
public class LogWriter {
    private static final String TAG = "LogWriter";
    private static final String LOG_NAME = "sink.log";
    /**
     * 5 * 1024 * 1024 = 5242880 bytes; with one backup, the logs on disk come to about twice this.
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024;
    private static final LogWriter sInstance = new LogWriter();
    private File logDir;
    private File logFile;
    private Writer writer;
    private volatile boolean started;

    public static LogWriter getInstance() {
        return sInstance;
    }

    public boolean isStartCollectLog() {
        return started;
    }

    public synchronized void startWrite(Context context, String dir) {
        if (started) {
            return;
        }
        logDir = new File(dir);
        logDir.mkdirs();
        logFile = new File(logDir, LOG_NAME);
        try {
            writer = new FileWriter(logFile, true);
            // Set only after the file opened, so a failed open leaves writeLog doing nothing.
            started = true;
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    public synchronized void writeLog(String log) {
        if (!started) {
            return;
        }
        try {
            writer.write(log);
            writer.write('\n');
            if (logFile.length() > MAX_SIZE) {
                // Closed first so that buffered text lands in the file before it is renamed.
                writer.close();
                File backup = new File(logDir, LOG_NAME + ".1");
                // Drops the older backup, so only one survives and the rename has a free target.
                backup.delete();
                logFile.renameTo(backup);
                // The same path is now absent, so append mode starts a fresh empty file.
                writer = new FileWriter(logFile, true);
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    public synchronized void stopWrite() {
        if (!started) {
            return;
        }
        started = false;
        try {
            writer.close();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        writer = null;
    }

    /**
     * Zips the current log and its backup into zipPath.
     */
    public synchronized void getLogFile(String zipPath) {
        // Still set after stopWrite, so logs can be zipped once writing has stopped.
        if (logDir == null) {
            return;
        }
        try {
            if (writer != null) {
                writer.flush();
            }
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buffer = new byte[8192];
            // Backup first, then the current file, so entries run oldest to newest; a missing file
            // is skipped, which can leave an empty zip.
            for (String name : new String[]{LOG_NAME + ".1", LOG_NAME}) {
                File file = new File(logDir, name);
                if (!file.exists()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zip.write(buffer, 0, len);
                }
                in.close();
                zip.closeEntry();
            }
            zip.close();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }
}
