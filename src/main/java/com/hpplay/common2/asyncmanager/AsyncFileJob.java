package com.hpplay.common2.asyncmanager;

import com.hpplay.common.asyncmanager.AsyncManager.Job;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads in.fileUrl to in.localPath, retrying up to in.tryCount times; a partial file is deleted.
 * Progress goes to the listener about every 64 KiB (count -1 when the size is unknown).
 */
public class AsyncFileJob extends Job<AsyncFileParameter> {
    private final AsyncFileParameter parameter;
    private final AsyncFileRequestListener listener;

    AsyncFileJob(AsyncFileParameter parameter, AsyncFileRequestListener listener) {
        this.parameter = parameter;
        this.listener = listener;
    }

    @Override
    protected AsyncFileParameter work() {
        File file = new File(parameter.in.localPath);
        for (int i = 0; i < Math.max(1, parameter.in.tryCount) && !isCancelled(); i++) {
            HttpURLConnection conn = null;
            try {
                conn = open(parameter.in.fileUrl, "GET", null, 10000, 30000);
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new Exception("HTTP " + code);
                }
                long count = conn.getContentLength();
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream is = conn.getInputStream();
                FileOutputStream os = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long cur = 0;
                long reported = 0;
                int n;
                try {
                    while (!isCancelled() && (n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                        cur += n;
                        if (cur - reported >= 65536 || cur == count) {
                            reported = cur;
                            publishProgress(cur, count);
                        }
                    }
                } finally {
                    os.close();
                    is.close();
                }
                if (!isCancelled()) {
                    parameter.out.resultType = 8;
                    return parameter;
                }
            } catch (Exception e) {
                android.util.Log.w("AsyncFileJob", parameter.in.fileUrl + " try " + (i + 1) + ": " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        file.delete();
        parameter.out.resultType = 6;
        return parameter;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (listener != null) {
            listener.onDownloadUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void deliver(AsyncFileParameter result, boolean cancelled) {
        if (cancelled) {
            new File(parameter.in.localPath).delete();
            parameter.out.resultType = 7;
        }
        if (listener != null) {
            listener.onDownloadFinish(parameter);
        }
    }
}
