/*
 * Holds the reply status and sixteen int settings under data; a new DataEntity starts with all of
 * them at 0, which the rule above reads as no cloud choice.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Cloud player configuration for this model; 0 in a field leaves the choice to the device rules. */
public class PlayerConfigBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public int mpt;
        public int mffo;
        public int vt;
        public int mr;
        public int md;
        public int mfc;
        public int mpu;
        public int ps;
        public int ms;
        public int spl;
        public int ph;
        public int ph2;
        public int spv;
        public int pv;
        public int mv;
        public int pt;
    }
}
