/*
 * A fake IUpdateEngine whose single executor thread runs every callback in the order it was
 * queued. bind adds the client and replays the status read at bind time. applyPayload records the
 * call, then on that thread checks the file and either steps the status from downloading to
 * reboot-needed or resets it to idle. At the end it gives every bound client the result code.
 */
package com.mitara.boston.pad;

import android.os.IBinder;
import android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.UpdateEngine.ErrorCodeConstants;
import android.os.UpdateEngine.UpdateStatusConstants;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The system's update_engine daemon, as the host has it: it tells each bound client its status,
 * and applies a payload that it is given when the bytes at the offset are an update payload
 * ("CrAU") of the size that the headers name (FILE_SIZE), reporting download, verify and finalize
 * progress, then that a reboot is needed; anything else ends with an error code. It calls back on
 * its own thread, as binder calls arrive.
 */
public final class UpdateEngineService implements IUpdateEngine {
    public static final List<String> applied = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, so bind or unbind on another thread does not disturb the loops over clients
     * on the executor thread.
     */
    private final List<IUpdateEngineCallback> clients = new CopyOnWriteArrayList<>();
    private final ExecutorService binder = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the executor thread writes it while bind reads it on the caller's thread.
     */
    private volatile int status = UpdateStatusConstants.IDLE;

    @Override
    public boolean bind(IUpdateEngineCallback callback) {
        clients.add(callback);
        // The status is read on the caller before queuing, so the client gets the status as of
        // bind even if a payload moves it first.
        int now = status;
        binder.execute(() -> report(callback, now, 0f));
        return true;
    }

    @Override
    public boolean unbind(IUpdateEngineCallback callback) {
        return clients.remove(callback);
    }

    @Override
    public void resetStatus() {
        // Only the field changes; no client is told.
        status = UpdateStatusConstants.IDLE;
    }

    @Override
    public void applyPayload(String url, long offset, long size, String[] headers) {
        // The call is recorded before any check, so failed attempts are listed too.
        applied.add(url + "@" + offset + "+" + size + " " + Arrays.toString(headers));
        binder.execute(() -> {
            int error = ErrorCodeConstants.SUCCESS;
            // new URI(url).getPath() takes the path of a file URL. A malformed URL, a missing
            // file, fewer than four bytes after offset, or null headers reaching the size check
            // all throw and end as DOWNLOAD_TRANSFER_ERROR.
            try (RandomAccessFile f = new RandomAccessFile(new URI(url).getPath(), "r")) {
                byte[] magic = new byte[4];
                f.seek(offset);
                f.readFully(magic);
                // The payload must fit in the file: offset 100 and size 900 pass in a 1000-byte
                // file, while size 901 fails as a mismatched type.
                if (!"CrAU".equals(new String(magic)) || offset + size > f.length()) {
                    error = ErrorCodeConstants.PAYLOAD_MISMATCHED_TYPE_ERROR;
                } else if (!Arrays.asList(headers).contains("FILE_SIZE=" + size)) {
                    error = ErrorCodeConstants.PAYLOAD_SIZE_MISMATCH_ERROR;
                }
            } catch (Exception e) {
                error = ErrorCodeConstants.DOWNLOAD_TRANSFER_ERROR;
            }
            if (error == ErrorCodeConstants.SUCCESS) {
                for (float p : new float[] {0f, .5f, 1f}) {
                    broadcast(UpdateStatusConstants.DOWNLOADING, p);
                }
                broadcast(UpdateStatusConstants.VERIFYING, .5f);
                broadcast(UpdateStatusConstants.FINALIZING, .5f);
                broadcast(UpdateStatusConstants.UPDATED_NEED_REBOOT, 1f);
            } else {
                // A failed apply returns to IDLE without a status report.
                status = UpdateStatusConstants.IDLE;
            }
            for (IUpdateEngineCallback c : clients) {
                try {
                    c.onPayloadApplicationComplete(error);
                } catch (RemoteException ignored) {
                }
            }
        });
    }

    /**
     * Each step sleeps 50 ms first, so a good apply takes about 300 ms over its six steps; an
     * interrupt ends the sleep early and the interrupt flag is set again.
     */
    private void broadcast(int newStatus, float percent) {
        try {
            Thread.sleep(50); // an update takes its time
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        status = newStatus;
        for (IUpdateEngineCallback c : clients) {
            report(c, newStatus, percent);
        }
    }

    /**
     * A RemoteException from one client is dropped, so the loop in broadcast still tells the
     * others.
     */
    private static void report(IUpdateEngineCallback c, int status, float percent) {
        try {
            c.onStatusUpdate(status, percent);
        } catch (RemoteException ignored) {
        }
    }

    // not used by the pad
    @Override public void applyPayloadFd(ParcelFileDescriptor pfd, long offset, long size, String[] headers) { throw unused(); }
    @Override public void suspend() { throw unused(); }
    @Override public void resume() { throw unused(); }
    @Override public void cancel() { throw unused(); }
    @Override public void setShouldSwitchSlotOnReboot(String metadataFilename) { throw unused(); }
    @Override public void resetShouldSwitchSlotOnReboot() { throw unused(); }
    @Override public boolean verifyPayloadApplicable(String metadataFilename) { throw unused(); }
    @Override public long allocateSpaceForPayload(String metadataFilename, String[] headers) { throw unused(); }
    @Override public void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) { throw unused(); }

    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not used by the pad");
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
