/*
 * Its value 10000 equals Action.INIT, so read it only as an error code.
 */
package com.hpplay.support.constants;

public class Error {
    public static final int ERROR_START_SERVER = 10000;
}
