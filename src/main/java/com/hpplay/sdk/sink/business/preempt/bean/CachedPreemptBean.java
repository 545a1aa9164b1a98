/*
 * Holds one cached preempt entry: the identity fields inherited from PreemptBean plus a key, an
 * update time and a list type that starts at 3. It converts field by field to a PreemptInfo with
 * copy() and back with get, and can take identity data from any PreemptBean without touching its
 * own cache fields. equals and hashCode use the same ten fields, so equal entries hash alike and
 * two entries match only when every field matches, updateTime included.
 */
package com.hpplay.sdk.sink.business.preempt.bean;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

public class CachedPreemptBean extends PreemptBean {

    public String key;
    public long updateTime;
    public int listType = 3;

    /**
     * Copies the seven inherited fields only; key, updateTime and listType keep their values, and
     * a null argument leaves the object unchanged.
     */
    public void copy(PreemptBean preemptBean) {
        if (preemptBean != null) {
            hid = preemptBean.hid;
            mac = preemptBean.mac;
            idfa = preemptBean.idfa;
            ip = preemptBean.ip;
            uids = preemptBean.uids;
            netType = preemptBean.netType;
            name = preemptBean.name;
        }
    }

    /**
     * Exports all ten fields, so get(copy()) yields an entry equal to this one.
     */
    public PreemptInfo copy() {
        PreemptInfo bean = new PreemptInfo();
        bean.key = key;
        bean.updateTime = updateTime;
        bean.listType = listType;

        bean.hid = hid;
        bean.mac = mac;
        bean.idfa = idfa;
        bean.ip = ip;
        bean.uids = uids;
        bean.netType = netType;
        bean.name = name;

        return bean;
    }

    /**
     * Reads every field of preemptInfo, so a null argument throws NullPointerException.
     */
    public static CachedPreemptBean get(PreemptInfo preemptInfo) {
        CachedPreemptBean bean = new CachedPreemptBean();
        bean.key = preemptInfo.key;
        bean.updateTime = preemptInfo.updateTime;
        bean.listType = preemptInfo.listType;

        bean.hid = preemptInfo.hid;
        bean.mac = preemptInfo.mac;
        bean.idfa = preemptInfo.idfa;
        bean.ip = preemptInfo.ip;
        bean.uids = preemptInfo.uids;
        bean.netType = preemptInfo.netType;
        bean.name = preemptInfo.name;

        return bean;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // CachedPreemptBean.
        if (o == null || getClass() != o.getClass()) return false;

        CachedPreemptBean that = (CachedPreemptBean) o;

        //noinspection SimplifiableIfStatement
        if (updateTime != that.updateTime) return false;
        if (listType != that.listType) return false;
        if (netType != that.netType) return false;
        if (!equals(key, that.key)) return false;
        if (!equals(uids, that.uids)) return false;
        if (!equals(hid, that.hid)) return false;
        if (!equals(idfa, that.idfa)) return false;
        if (!equals(mac, that.mac)) return false;
        if (!equals(ip, that.ip)) return false;
        return equals(name, that.name);

    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean equals(Object x, Object y) {
        return (x == y) || (x != null && x.equals(y));
    }

    @Override
    public int hashCode() {
        int result = (key != null ? key.hashCode() : 0);
        result = 31 * result + (hid != null ? hid.hashCode() : 0);
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        result = 31 * result + (idfa != null ? idfa.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (uids != null ? uids.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the 64-bit time into an int by XORing its high and low halves; for updateTime
        // 0x100000002 that adds 1 ^ 2 = 3.
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + netType;
        result = 31 * result + listType;
        return result;
    }

    @Override
    public String toString() {
        return "CachedPreemptBean{" +
                "key='" + key + '\'' +
                ", updateTime=" + updateTime +
                ", listType=" + listType +
                ", uids='" + uids + '\'' +
                ", hid='" + hid + '\'' +
                ", idfa='" + idfa + '\'' +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", netType=" + netType +
                '}';
    }
}
