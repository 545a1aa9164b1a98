package com.hpplay.common.asyncmanager;

public interface AsyncCallableListener {
    /**
     * Called on the main thread with the callable's result. code: 0 done, 1 failed, 2 cancelled.
     */
    void onCallResult(int code, Object result);
}
