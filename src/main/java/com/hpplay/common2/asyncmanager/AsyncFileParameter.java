package com.hpplay.common2.asyncmanager;

/**
 * A file to download (in) and the outcome (out).
 */
public class AsyncFileParameter {
    public In in = new In();
    public Out out = new Out();

    public AsyncFileParameter(String fileUrl, String localPath) {
        in.fileUrl = fileUrl;
        in.localPath = localPath;
    }

    public static class In {
        public String fileUrl;
        public String localPath;
        public int tryCount = 3;
    }

    public static class Out {
        /**
         * 6 failed, 7 cancelled, 8 downloaded
         */
        public int resultType;
    }
}
