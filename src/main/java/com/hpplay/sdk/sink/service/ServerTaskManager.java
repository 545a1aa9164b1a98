/*
 * Turns start and stop requests for the sink server into a queue of tasks, runs them one at a time
 * through the Bridge, and relays server events to the registered IServerListener. startServer and
 * stopServer clear the queue and any pending retry, then choose which tasks to enqueue from the
 * type of currentTask. trigTask runs the head of the queue only when no task is running, the
 * first-install auth wait is over and taskEnabled is set. exeTask sets taskRunning, calls the
 * bridge and arms a 15-second timeout. The onStart, onStop and onError callbacks clear
 * taskRunning, cancel that timeout and call trigTask again, so the next queued task runs; errors
 * with reason 204 are instead rescheduled on the main-looper handler through MSG_RETRY.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ServerTaskBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.telecontrol.TelecontrolServer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.LinkedList;

public class ServerTaskManager implements IServerListener {
    private final static String TAG = "ServerTaskManager";
    private static ServerTaskManager instance;

    /**
     * FIFO of pending tasks; exeTask removes the head only once it has been handed to the bridge,
     * so a start waiting for an IP, or any task while bridge is null, stays at the head.
     */
    private LinkedList<ServerTaskBean> taskQueue;
    Context context;
    Bridge bridge;
    private IServerListener listener;
    /**
     * Gate read by trigTask; while false, queued tasks wait until a caller sets it and triggers
     * again.
     */
    public boolean taskEnabled;
    /**
     * True from dispatch until onStart, onStop or onError clears it; while set, trigTask returns
     * without dispatching.
     */
    boolean taskRunning;

    private static final int MSG_RETRY = 1;
    private final static int TYPE_START = 1;
    private final static int TYPE_STOP = 2;

    Handler handler;
    private final long startDelay = 3000;
    private final int checkInterval = 1000;
    /**
     * Counts consecutive reason-204 retries; reset to 0 when onError notifies the listener, and by
     * cancelTasks.
     */
    private int retryCount = 0;
    private final int maxRetryCount = 30;
    /**
     * Set while a 204 retry is pending; onStop then skips listener.onStop, and onStart or
     * cancelTasks clears it.
     */
    private boolean retrying;
    private final int timeoutMillis = 15000;
    /**
     * Last task handed to the bridge, null until the first dispatch; its type decides what
     * startServer and stopServer enqueue.
     */
    private ServerTaskBean currentTask = null;
    private Runnable timeoutChecker;
    private ServerStartCallback startCallback;
    private TelecontrolServer teleTimer;
    private ServerBusiness serverBusiness;

    /**
     * The handler is bound to the main looper, so MSG_RETRY, the timeout check and the IP wait all
     * run on the main thread, each with a reference to this manager.
     */
    private ServerTaskManager(Context context) {
        taskQueue = new LinkedList<ServerTaskBean>();
        taskRunning = false;
        handler = new Handler(Looper.getMainLooper(), new TaskHandlerCallback(this));
        timeoutChecker = new TaskTimeoutRunnable(this);
        waitIpRunnable = new WaitIpRunnable(this);
        this.context = context;
        serverBusiness = new ServerBusiness(context);
    }

    public void setStartCallback(ServerStartCallback callback) {
        startCallback = callback;
    }


    /**
     * Creates the singleton once; later calls are ignored, along with whatever context they pass.
     */
    public static void init(Context context) {
        synchronized (ServerTaskManager.class) {
            if (instance == null) {
                instance = new ServerTaskManager(context);
            }
        }
    }

    /**
     * Falls back to the application from SinkUtils when init was never called.
     */
    public synchronized static ServerTaskManager getInstance() {
        synchronized (ServerTaskManager.class) {
            if (instance == null) {
                init(SinkUtils.getApplication());
            }
            return instance;
        }
    }
    /**
     * Works as start or restart: with no current task the queue becomes [START]; if the current
     * task is a start (starting or running) it becomes [STOP, START], so the server restarts; if a
     * stop is in progress it becomes [START] and runs once that stop reports back. Always returns
     * 0.
     */
    public int startServer(){
        SinkLog.i(TAG, "startServer");
        handler.removeCallbacks(waitIpRunnable);
        handler.removeMessages(MSG_RETRY);
        taskQueue.clear();
        if (currentTask == null) {
            SinkLog.i(TAG, "startServer add, reason: server start first or server was stopped");
            addStartTask();
        } else if (currentTask.type == TYPE_START) {
            SinkLog.i(TAG, "startServer add, reason:  server is starting or running");
            addStopTask();
            addStartTask();
        } else if (currentTask.type == TYPE_STOP) {
            SinkLog.i(TAG, "startServer add, reason:  server is stopping");
            addStartTask();
        }
        trigTask();
        return 0;
    }

    public int start() {
        return startServer();
    }

    public int stop() {
        return stopServer();
    }

    /**
     * Enqueues a stop only when the current task is a start; if a stop is in progress or nothing
     * was ever dispatched, the queue stays empty. Always returns 0.
     */
    public int stopServer() {
        SinkLog.i(TAG, "stopServer");
        handler.removeCallbacks(waitIpRunnable);
        handler.removeMessages(MSG_RETRY);
        taskQueue.clear();
        if (currentTask != null && currentTask.type == TYPE_STOP) {
            SinkLog.i(TAG, "stopServer ignore, reason: server is stopping");
        } else if (currentTask == null) {
            SinkLog.i(TAG, "stopServer ignore, reason: server was stopped or not lunched");
        } else {
            addStopTask();
        }
        trigTask();
        return 0;
    }

    /**
     * Shares its lock with exeTask, so at most one dispatch decision runs at a time.
     */
    public synchronized void trigTask() {
        if (taskRunning) {
            SinkLog.w(TAG, "trigTask ignore, reason: task is executing");
            return;
        }
        if (isWaitingAuth()) {
            SinkLog.w(TAG, "trigTask ignore");
            return;
        }
        if (taskEnabled) {
            exeTask();
        }
    }

    /**
     * While Preference reports a first install, tasks stay queued; trigTask has to be called again
     * once that changes.
     */
    private boolean isWaitingAuth() {
        boolean ret = false;
        if (Preference.getInstance().isFirstInstall()) {
            SinkLog.w(TAG, "first install, wait auth callback");
            ret = true;
        }
        return ret;
    }

    /**
     * Looks only at the head task, and taskRunning is set before the bridge call, so a trigTask
     * reached during the call returns early instead of dispatching a second task.
     */
    private synchronized void exeTask() {
        if (taskQueue.size() > 0) {
            ServerTaskBean task = taskQueue.getFirst();
            if (task.type == TYPE_STOP) {
                if (bridge != null) {
                    SinkLog.i(TAG, "exeTask stopServer ");
                    // The session monitor is stopped before the bridge stop, and onStart starts it
                    // again.
                    Session.getInstance().getMonitor().stop();
                    currentTask = task;
                    taskRunning = true;
                    bridge.stopServer();
                    taskQueue.remove(task);
                    startTimeOutCheck();
                    serverBusiness.stop();
                } else {
                    SinkLog.i(TAG, "exeTask stopServer ignore, reason: bridge is null");
                }
            } else if (task.type == TYPE_START) {
                if (bridge != null) {
                    String ip = Session.getInstance().getIpAddress(context);
                    // With no IP the task stays queued and taskRunning stays false; waitIpRunnable
                    // retries after 1000 ms.
                    if (TextUtils.isEmpty(ip)) {
                        SinkLog.w(TAG, "exeTask startServer, need wait for ip");
                        handler.postDelayed(waitIpRunnable, 1000);
                    } else {
                        SinkLog.i(TAG, "exeTask startServer ");
                        currentTask = task;
                        taskRunning = true;
                        // Server business is started before the bridge start, whereas on stop it
                        // is stopped after the bridge stop.
                        serverBusiness.start();
                        bridge.startServer();
                        taskQueue.remove(task);
                        startTimeOutCheck();
                    }
                } else {
                    SinkLog.i(TAG, "exeTask startServer ignore, reason: bridge is null");
                }
            }
        } else {
            SinkLog.i(TAG, "exeTask ignore, reason: TaskList is clear");
        }
    }

    /**
     * Also hands the listener to the session's reverse control when one exists, so both receive
     * server events.
     */
    public void setServerListener(IServerListener listener) {
        this.listener = listener;
        Session session = Session.getInstance();
        if (session.getReverseControl() != null) {
            session.getReverseControl().setServerListener(listener);
        }
    }

    public IServerListener getServerListener() {
        return listener;
    }


    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        serverBusiness.setDispatcher(dispatcher);
    }

    private void addStartTask() {
        SinkLog.i(TAG, "addStartTask");
        ServerTaskBean task = new ServerTaskBean();
        task.type = TYPE_START;
        taskQueue.add(task);
    }

    private void addStopTask() {
        SinkLog.i(TAG, "addStopTask");
        ServerTaskBean task = new ServerTaskBean();
        task.type = TYPE_STOP;
        taskQueue.add(task);
    }

    /**
     * Fires timeoutChecker after 15000 ms unless onStart, onStop or onError cancels it first.
     */
    private void startTimeOutCheck() {
        SinkLog.i(TAG, "startTimeOutCheck");
        handler.postDelayed(timeoutChecker, timeoutMillis);
    }

    final void cancelTimeOutCheck() {
        SinkLog.i(TAG, "cancelTimeOutCheck");
        handler.removeCallbacks(timeoutChecker);
    }


    /**
     * For error codes -2005 and -2006 it clears the permission cache kept by DeviceUtil; it
     * returns 0, so onError carries on.
     */
    private int handleErrorCode(int errorCode) {
        SinkLog.w(TAG, "onErrorDispatcher errorCode:" + errorCode);
        if (errorCode == -2005
                || errorCode == -2006) {
            DeviceUtil.clearPermissionDidCach(context);
        }
        return 0;
    }

    public ServerBusiness getServerBusiness() {
        return serverBusiness;
    }

    /**
     * Completes a start: drops any pending retry, reports the IP to startCallback, clears the
     * running and retry flags, and notifies the auth, pre-id and conference parts. A telecontrol
     * server is created on the stored port only when the upgrade value is 0 and none is already
     * running. Last, it starts the monitor and runs the next queued task.
     */
    @Override
    public void onStart(int type, ServerInfo serverInfo) {
        SinkLog.i(TAG, "onStart");
        if (handler != null) {
            handler.removeMessages(MSG_RETRY);
        }
        if (startCallback != null) {
            startCallback.onServerStart(Session.getInstance().getIpAddress(context));
        }
        if (listener != null) {
            listener.onStart(type, serverInfo);
        }
        cancelTimeOutCheck();
        taskRunning = false;
        retrying = false;
        CreateUtils.notifyAllReady(context, serverBusiness);
        CreateUtils.notifyDirectionQrReady(context);
        Session.getInstance().getAuthSdk().onServerStarted();
        Session.getInstance().getAuthPreId().onServerStarted();
        Session.getInstance().getConference().onServerStarted();
        if (DeviceFeature.getUpgradeValue() == 0) {
            if (teleTimer != null && teleTimer.isRunning()) {
                SinkLog.i(TAG, "onStart start tele ignore, it is already started");
            } else {
                int port = Preference.getInstance().getTelecontrolPort();
                teleTimer = new TelecontrolServer();
                ServerPortListener portListener = new ServerPortListener(this);
                teleTimer.setListener(portListener);
                teleTimer.broadcastCommand(port);
            }
        }
        Session.getInstance().getMonitor().start();
        trigTask();
    }

    /**
     * The listener is told of the stop only when no 204 retry is pending; the telecontrol server
     * is stopped and dropped in either case.
     */
    @Override
    public void onStop(int reason) {
        SinkLog.i(TAG, "onStop retry:" + retrying);
        if (handler != null && !retrying) {
            retrying = false;
            if (listener != null) {
                listener.onStop(reason);
            }
        }
        cancelTimeOutCheck();
        taskRunning = false;
        if (teleTimer != null) {
            teleTimer.stopControl();
            teleTimer = null;
        }
        trigTask();
    }

    /**
     * Worked case: reason 204 with retryCount 0 sets retrying, makes the count 1 and posts
     * MSG_RETRY in 3000 ms without calling trigTask. After 30 such errors the count is 30, so the
     * else branch resets it, reports the error to the listener and runs the next queued task.
     */
    @Override
    public void onError(int type, int reason, int errorCode) {
        SinkLog.e(TAG, "onError " + reason + "/" + errorCode + " " + listener);
        cancelTimeOutCheck();
        taskRunning = false;

        if (-1 == handleErrorCode(errorCode)) {
            return;
        }
        if (reason == 204 && handler != null && retryCount < maxRetryCount) {
            SinkLog.i(TAG, "onError retry later");
            retrying = true;
            retryCount++;
            handler.removeMessages(MSG_RETRY);
            handler.sendEmptyMessageDelayed(MSG_RETRY, startDelay);
        } else {
            retryCount = 0;
            if (listener != null) {
                listener.onError(type, reason, errorCode);
            }
            trigTask();
        }
    }

    @Override
    public void onAuthSDK(int code, int type) {
        if (listener != null) {
            listener.onAuthSDK(code, type);
        }
    }

    /**
     * A castType of 2 sets the GPU governor from infoType; handleInside casts go to the listener,
     * others go to reverse control if present, else to the listener.
     */
    @Override
    public void onCast(int type, CastInfo castInfo) {
        if (castInfo != null && castInfo.castType == 2) {
            DeviceFeature.setGpuGovernor(castInfo.infoType);
        }
        if (castInfo != null && castInfo.handleInside) {
            if (listener != null) {
                listener.onCast(type, castInfo);
            }
        } else {
            Session session = Session.getInstance();
            if (session.getReverseControl() != null) {
                session.getReverseControl().onCast(type, castInfo);
            } else {
                SinkLog.i(TAG, "onCast getExternalReverseControl null, mApiServerListener:" + listener);
                if (listener != null) {
                    listener.onCast(type, castInfo);
                }
            }
        }
    }

    public void onAuthConnect(int type, String id, int reason) {
    }

    @Override
    public void onConnect(int type, ClientInfo client) {
        if (listener != null) {
            listener.onConnect(type, client);
        }
    }

    /**
     * Not an IServerListener override; lets other code forward a disconnect to the listener.
     */
    public void notifyDisconnect(int type, ClientInfo client) {
        if (listener != null) {
            listener.onDisconnect(type, client);
        }
    }


    // Retries the pending start task once an IP address is available
    Runnable waitIpRunnable;


    /**
     * Clears retry state and any pending MSG_RETRY; the task queue and the timeout check are left
     * as they are.
     */
    public void cancelTasks() {
        SinkLog.i(TAG, "cancelErrorTask");
        retryCount = 0;
        retrying = false;
        if (handler != null) {
            handler.removeMessages(MSG_RETRY);
        }
    }


    /**
     * Only drops the static reference: the server keeps running, and already posted handler work
     * stays queued; the next getInstance builds a new manager.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }


    /**
     * These three telemetry calls delegate to the telecontrol server and do nothing when none is
     * running.
     */
    public void pauseTelemetry() {
        if (teleTimer != null) {
            teleTimer.sendCastStatus();
        }
    }

    public void resumeTelemetry() {
        if (teleTimer != null) {
            teleTimer.scheduleRefresh();
        }
    }

    public void flushTelemetry() {
        if (teleTimer != null) {
            teleTimer.syncFileName();
        }
    }

}
