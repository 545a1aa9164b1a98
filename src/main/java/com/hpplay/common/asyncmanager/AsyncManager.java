package com.hpplay.common.asyncmanager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread: runnables, callables and HTTP requests. Tasks run in parallel on a
 * pool, or one after another on a single thread ("WithoutParallel"); each result is delivered to
 * its listener on the main thread. The returned task can be cancelled.
 */
public class AsyncManager {
    private static final String TAG = "AsyncManager";
    private static AsyncManager sInstance;
    protected static final ExecutorService PARALLEL = Executors.newCachedThreadPool();
    protected static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    protected static final Set<Job<?>> sTasks = new HashSet<>();

    protected AsyncManager() {
    }

    public static synchronized AsyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncManager();
        }
        return sInstance;
    }

    public AsyncTask exeRunnable(final Runnable runnable, final AsyncRunnableListener listener) {
        return execute(new Job<Void>() {
            @Override
            protected Void work() {
                runnable.run();
                return null;
            }

            @Override
            protected void deliver(Void result, boolean cancelled) {
                if (listener != null) {
                    listener.onRunResult(cancelled ? 2 : failed ? 1 : 0);
                }
            }
        }, PARALLEL);
    }

    public AsyncTask exeCallable(Callable callable, AsyncCallableListener listener) {
        return execute(new CallableJob(callable, listener), PARALLEL);
    }

    public AsyncTask exeCallableWithoutParallel(Callable callable, AsyncCallableListener listener) {
        return execute(new CallableJob(callable, listener), SERIAL);
    }

    public AsyncTask exeHttpTask(AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return exeHttpTask(parameter, listener, PARALLEL);
    }

    protected AsyncTask exeHttpTask(AsyncHttpParameter parameter, AsyncHttpRequestListener listener, Executor executor) {
        return execute(new HttpJob(parameter, listener), executor);
    }

    protected <J extends Job<?>> J execute(J job, Executor executor) {
        synchronized (sTasks) {
            sTasks.add(job);
        }
        job.executeOnExecutor(executor);
        return job;
    }

    /**
     * A task of the manager: work() runs in the background, deliver() on the main thread, also when
     * the task was cancelled. Exceptions from work() count as failure (result null).
     */
    public abstract static class Job<T> extends AsyncTask<Void, Long, T> {
        protected boolean failed;

        protected abstract T work() throws Exception;

        protected abstract void deliver(T result, boolean cancelled);

        @Override
        protected final T doInBackground(Void... voids) {
            try {
                return work();
            } catch (Exception e) {
                Log.w(TAG, e);
                failed = true;
                return null;
            }
        }

        @Override
        protected final void onPostExecute(T result) {
            done();
            deliver(result, false);
        }

        @Override
        protected final void onCancelled(T result) {
            done();
            deliver(result, true);
        }

        private void done() {
            synchronized (sTasks) {
                sTasks.remove(this);
            }
        }

        protected static HttpURLConnection open(String url, String method, Map<String, String> headers,
                                                int connectTimeout, int readTimeout) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return conn;
        }

        protected static String read(InputStream in) throws Exception {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        }
    }

    private static class CallableJob extends Job<Object> {
        private final Callable callable;
        private final AsyncCallableListener listener;

        CallableJob(Callable callable, AsyncCallableListener listener) {
            this.callable = callable;
            this.listener = listener;
        }

        @Override
        protected Object work() throws Exception {
            return callable.call();
        }

        @Override
        protected void deliver(Object result, boolean cancelled) {
            if (listener != null) {
                listener.onCallResult(cancelled ? 2 : failed ? 1 : 0, result);
            }
        }
    }

    private static class HttpJob extends Job<AsyncHttpParameter> {
        private final AsyncHttpParameter parameter;
        private final AsyncHttpRequestListener listener;

        HttpJob(AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
            this.parameter = parameter;
            this.listener = listener;
        }

        @Override
        protected AsyncHttpParameter work() {
            AsyncHttpParameter.In in = parameter.in;
            boolean post = in.requestMethod == 1;
            String url = in.requestUrl;
            if (!post && !TextUtils.isEmpty(in.params)) {
                url += (!url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + in.params;
            }
            String error = null;
            for (int i = 0; i < Math.max(1, in.tryCount) && !isCancelled(); i++) {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, post ? "POST" : "GET", in.requestHeaders, in.connectTimeout, in.readTimeout);
                    if (post && in.params != null) {
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(in.params.getBytes("UTF-8"));
                        os.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        parameter.out.result = read(conn.getInputStream());
                        parameter.out.resultType = 0;
                        return parameter;
                    }
                    error = "HTTP " + code;
                } catch (Exception e) {
                    error = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Log.w(TAG, "request " + in.requestUrl + " try " + (i + 1) + " failed: " + error);
            }
            parameter.out.result = error;
            parameter.out.resultType = 1;
            return parameter;
        }

        @Override
        protected void deliver(AsyncHttpParameter result, boolean cancelled) {
            if (cancelled) {
                parameter.out.resultType = 2;
                parameter.out.result = "cancel";
            }
            if (listener != null) {
                listener.onRequestResult(parameter);
            }
        }
    }
}
