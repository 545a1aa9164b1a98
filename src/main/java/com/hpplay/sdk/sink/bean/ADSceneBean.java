/*
 * Holds a scene reply: vid plus a list of scenes, each an sid with the integers bt and et.
 */
package com.hpplay.sdk.sink.bean;

import java.util.List;

/**
 * Scene ad reply; filled by JsonWrapper.parseADSceneBean.
 */
public class ADSceneBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String vid;
        public List<ScenesBean> scenes;

        public static class ScenesBean {
            public String sid;
            public int bt;
            public int et;
        }
    }
}
