/*
 * Tracks named timeouts. addTask stores a TimeOutCheckBean and posts a TimeOutTask to a
 * main-looper Handler, keeping both in maps keyed by id. The delayed start, schedule, startCheck
 * and startTimeout entry points all call addTask. cancel, cancelTimeout and the one-argument
 * startCheck call cancelTask, which reports STATUS_CANCEL, and cancelCheck calls completeTask,
 * which reports STATUS_COMPLETE. If neither runs first, TimeOutTask reports STATUS_TIMEOUT. Every
 * ending path removes the bean, which is what hasTask checks.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.bean.TimeOutCheckBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class TimeOutCheckUtil {
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_CANCEL = 2;
    public static final int STATUS_TIMEOUT = 3;
    public static String UPGRADE_KEY = "upgrade";
    public static String IJK_UPGRADE_KEY = "ijkupgrade";
    public static String WAIT_NEW_MUSIC_KEY = "wait_new_music";
    public static String TIMEOUT_AUDIO_KEY = "timeout_audio";
    public static String CHECK_PLAY = "check_play";
    /**
     * Created eagerly with the class, so the Handler is bound to the main looper whichever thread
     * first touches the class.
     */
    private static TimeOutCheckUtil instance = new TimeOutCheckUtil();
    private final String TAG = "TimeOutCheckUtil";
    /**
     * Package-private so TimeOutTask can remove its bean when the timer fires.
     */
    Map<String, TimeOutCheckBean> timeOutBeans = new HashMap<>();
    private Map<String, Runnable> runnables = new HashMap<>();
    /**
     * STATUS_TIMEOUT is delivered on the main thread, while cancel and complete notify on the
     * caller's thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TimeOutCheckUtil() {
    }

    public static TimeOutCheckUtil getInstance() {
        return instance;
    }

    public void start(String id, long outTime, TimeOutListener timeOutListener) {
        addTask(id, outTime, timeOutListener);
    }

    public void startCheck(String id, long outTime, TimeOutListener timeOutListener) {
        addTask(id, outTime, timeOutListener);
    }

    /** The source switch failed or the player is up: the pending launch check is dropped. */
    public void startCheck(String id) {
        cancelTask(id);
    }

    /** Drops a task without telling its listener. */
    public void removeTask(String id) {
        handler.removeCallbacks(runnables.remove(id));
        timeOutBeans.remove(id);
    }

    public void schedule(String id, long outTime, TimeOutListener timeOutListener) {
        addTask(id, outTime, timeOutListener);
    }

    public void startTimeout(String id, long outTime, TimeOutListener timeOutListener) {
        addTask(id, outTime, timeOutListener);
    }

    public void cancelTimeout(String id) {
        cancelTask(id);
    }

    public void cancel(String id) {
        cancelTask(id);
    }

    /** The source switch is done: the pending launch check completes at once. */
    public void cancelCheck(String id) {
        completeTask(id);
    }

    /**
     * 新建任务
     */
    public void addTask(String id, long outTime, TimeOutListener timeOutListener) {
        SinkLog.i(TAG, "addTask id:" + id);
        TimeOutCheckBean outCheckBean = new TimeOutCheckBean();

        outCheckBean.id = id;
        outCheckBean.outTime = outTime;
        outCheckBean.timeOutListener = timeOutListener;
        // Adding an id that already exists replaces its bean and runnable, and removes the
        // earlier timer first so it cannot fire STATUS_TIMEOUT for the new bean's id.
        handler.removeCallbacks(runnables.remove(id));
        timeOutBeans.put(id, outCheckBean);

        TimeOutTask timeOutTask = new TimeOutTask(this);
        timeOutTask.outCheckBean = outCheckBean;
        runnables.put(outCheckBean.id, timeOutTask);

        // The delay is in milliseconds, and Handler treats a negative delay as zero, so the task
        // runs on a later main-loop turn and never inside addTask.
        handler.postDelayed(timeOutTask, outTime);
    }

    public void cancelTask(String id) {
        SinkLog.i(TAG, "cancelTask id:" + id);
        Runnable runnable = runnables.get(id);
        // The callback is removed before notifying, so the timer cannot also deliver
        // STATUS_TIMEOUT for this id.
        handler.removeCallbacks(runnable);
        runnables.remove(id);
        TimeOutCheckBean outCheckBean = timeOutBeans.get(id);
        // For an unknown or already-ended id, only the Handler entry is cleared and no listener is
        // called.
        if (outCheckBean != null) {
            if (outCheckBean.timeOutListener != null) {
                outCheckBean.timeOutListener.onTimeOut(id, STATUS_CANCEL);
            }
            // The bean is removed after the listener returns, so hasTask(id) is still true inside
            // onTimeOut.
            timeOutBeans.remove(id);
        }
    }

    public void completeTask(String id) {
        SinkLog.i(TAG, "completeTask id:" + id);
        Runnable runnable = runnables.get(id);
        handler.removeCallbacks(runnable);
        TimeOutCheckBean outCheckBean = timeOutBeans.get(id);
        if (outCheckBean != null) {
            if (outCheckBean.timeOutListener != null) {
                outCheckBean.timeOutListener.onTimeOut(id, STATUS_COMPLETE);
            }
            timeOutBeans.remove(id);
        }
    }

    /**
     * True from addTask until the timer fires or cancelTask, completeTask or removeTask runs for
     * the id.
     */
    public boolean hasTask(String id) {
        return timeOutBeans.get(id) != null;
    }
}
