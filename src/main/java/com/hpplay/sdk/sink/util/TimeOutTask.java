/*
 * Timer body posted by TimeOutCheckUtil.addTask, which sets outCheckBean before posting. When it
 * fires, it reports STATUS_TIMEOUT for that bean and then drops the bean from the owner, so
 * hasTask turns false.
 */
package com.hpplay.sdk.sink.util;

class TimeOutTask extends BaseTimeOutTask {
    final TimeOutCheckUtil owner;

    TimeOutTask(TimeOutCheckUtil timeOutCheckUtil) {
        owner = timeOutCheckUtil;
    }

    @Override
    public void run() {
        if (outCheckBean.timeOutListener != null) {
            outCheckBean.timeOutListener.onTimeOut(outCheckBean.id, TimeOutCheckUtil.STATUS_TIMEOUT);
        }
        owner.timeOutBeans.remove(outCheckBean.id);
    }
}
