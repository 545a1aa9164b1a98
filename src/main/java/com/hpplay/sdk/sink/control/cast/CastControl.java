package com.hpplay.sdk.sink.control.cast;

import com.hpplay.sdk.sink.control.hpplay.HpplayControl;

/**
 * Content authorisation at the Hpplay control server.
 */
public class CastControl extends HpplayControl {
}
