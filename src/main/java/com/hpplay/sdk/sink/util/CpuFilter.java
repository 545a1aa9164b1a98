package com.hpplay.sdk.sink.util;

/**
 * Accepts the cpuN entries of /sys/devices/system/cpu (same as the common2 filter).
 */
public class CpuFilter extends com.hpplay.common2.utils.CpuFilter {
}
