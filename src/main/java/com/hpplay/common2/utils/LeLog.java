package com.hpplay.common2.utils;

/**
 * The common2 utils' name for com.hpplay.common.log.LeLog.
 */
public class LeLog extends com.hpplay.common.log.LeLog {
}
