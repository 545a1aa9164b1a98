package com.hpplay.sdk.sink.control.server;

import com.hpplay.sdk.sink.control.cibn.CIBNControl;

/**
 * Server and content authorisation at the CIBN control server. Its reply decides; an unreachable
 * server allows only when denyOnFailure is off.
 */
public class ServerControl extends CIBNControl {
}
