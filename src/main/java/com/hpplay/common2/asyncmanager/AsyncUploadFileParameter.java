package com.hpplay.common2.asyncmanager;

import java.util.Map;

/**
 * Files to upload as one multipart/form-data POST (in) and the outcome (out).
 */
public class AsyncUploadFileParameter {
    public In in = new In();
    public Out out = new Out();

    public AsyncUploadFileParameter(String url, String[] filePaths, Map<String, String> headers) {
        in.url = url;
        in.filePaths = filePaths;
        in.headers = headers;
    }

    public static class In {
        public String url;
        public String[] filePaths;
        public Map<String, String> headers;
    }

    public static class Out {
        /**
         * 0 success, 1 failed, 2 cancelled
         */
        public int resultType;
        String result;

        /**
         * The response body (String) on success.
         */
        public String getResult() {
            return result;
        }
    }
}
