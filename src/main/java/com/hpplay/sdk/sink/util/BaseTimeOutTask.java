/*
 * Runnable base that carries the TimeOutCheckBean its subclass reports on when it runs.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.bean.TimeOutCheckBean;

abstract class BaseTimeOutTask implements Runnable {
    public TimeOutCheckBean outCheckBean;
}
