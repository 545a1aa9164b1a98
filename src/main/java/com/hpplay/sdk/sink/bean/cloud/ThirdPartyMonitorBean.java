/*
 * Pairs one media uri with its list of monitor entries, each an order number sn and a URL to call.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/** Third-party monitor URLs for the media uri, fired in order sn. */
public class ThirdPartyMonitorBean {
    public String uri;
    public List<Monitor> monitors;

    public static class Monitor {
        public int sn;
        public String url;
    }
}
