package com.hpplay.common2.asyncmanager;

/**
 * Same contract as com.hpplay.common.asyncmanager.AsyncRunnableListener, whose manager runs the task.
 */
public interface AsyncRunnableListener extends com.hpplay.common.asyncmanager.AsyncRunnableListener {
}
