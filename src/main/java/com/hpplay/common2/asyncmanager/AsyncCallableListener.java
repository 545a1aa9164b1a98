package com.hpplay.common2.asyncmanager;

/**
 * Same contract as com.hpplay.common.asyncmanager.AsyncCallableListener, whose manager runs the task.
 */
public interface AsyncCallableListener extends com.hpplay.common.asyncmanager.AsyncCallableListener {
}
