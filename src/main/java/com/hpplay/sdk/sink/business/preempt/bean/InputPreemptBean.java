/*
 * Carries the identity fields of a preempt request plus a device type, and logs the type when
 * constructed. The single constructor always sets netType and deviceType, so the 200 default is
 * replaced at once.
 */
package com.hpplay.sdk.sink.business.preempt.bean;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class InputPreemptBean extends PreemptBean {

    public int deviceType = 200;

    public InputPreemptBean(int netType, int deviceType) {
        this.netType = netType;
        this.deviceType = deviceType;
        SinkLog.i("InputPreemptBean", "deviceType: " + deviceType);
    }

    /**
     * Exports the seven inherited fields; deviceType is not carried over, and PreemptInfo's key,
     * updateTime and listType stay at that class's defaults.
     */
    public PreemptInfo copy() {
        PreemptInfo bean = new PreemptInfo();
        bean.hid = hid;
        bean.mac = mac;
        bean.idfa = idfa;
        bean.ip = ip;
        bean.uids = uids;
        bean.netType = netType;
        bean.name = name;
        return bean;
    }

    @Override
    public String toString() {
        return "InputPreemptBean{" +
                "uids='" + uids + '\'' +
                ", hid='" + hid + '\'' +
                ", idfa='" + idfa + '\'' +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", netType=" + netType +
                ", deviceType=" + deviceType +
                '}';
    }
}
