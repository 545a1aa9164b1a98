package com.hpplay.common2.log;

/**
 * The common2 library's name for com.hpplay.common.log.LeLog.
 */
public class LeLog extends com.hpplay.common.log.LeLog {
}
