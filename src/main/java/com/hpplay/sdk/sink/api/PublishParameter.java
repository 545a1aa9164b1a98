/*
 * Names the service, its type, domain, host and port, and the key-value TXT record published with
 * it.
 */
package com.hpplay.sdk.sink.api;

import java.util.Map;

/**
 * A service the host asks the receiver to publish over mDNS.
 */
public class PublishParameter {
    public String serviceName;
    public String regType;
    public String domain;
    public String host;
    public int port;
    public Map<String, String> txtRecord;
}
