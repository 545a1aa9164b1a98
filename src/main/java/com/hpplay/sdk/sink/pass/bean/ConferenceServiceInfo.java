/*
 * Plain holder with no parsing or JSON code of its own; each listed receiver carries an ip, a name
 * and a pin code.
 */
package com.hpplay.sdk.sink.pass.bean;

import java.util.List;

/** Conference pin details of other receivers (manifest 8); msgType 1-3 are handled. */
public class ConferenceServiceInfo extends BaseBean {
    public int msgType;
    public boolean append;
    public List<ServiceInfo> serviceInfos;

    public static class ServiceInfo {
        public String ip;
        public String name;
        public String pinCode;
    }
}
