/*
 * Holds the watermark reply: a status and a list named makes, where each mark has a show type, a
 * logo URL and a time span.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/** Cloud watermark: showType 2 hides after timeSpan s, 3 after 5 s, 4 never shows. */
public class WaterMarkBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public List<MarkBean> makes;

        public static class MarkBean {
            public int showType;
            public String logoUrl;
            public int timeSpan;
        }
    }
}
