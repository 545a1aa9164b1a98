/*
 * Integer codes for boot and power actions, 0 through 5, each equal to its ordinal.
 */
package com.mitara.boston.base.casthal

enum class BootMode(val value: Int) {
    REBOOT(0),
    SHUTDOWN(1),
    RECOVERY(2),
    SLEEP(3),
    STARTUP(4),
    POWER_OFF(5);
}
