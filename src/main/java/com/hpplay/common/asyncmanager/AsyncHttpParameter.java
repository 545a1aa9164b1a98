package com.hpplay.common.asyncmanager;

import java.util.Map;

/**
 * One HTTP request (in) and its outcome (out).
 */
public class AsyncHttpParameter {
    public In in = new In();
    public Out out = new Out();

    /**
     * @param params query (GET) or body (POST), may be null
     */
    public AsyncHttpParameter(String url, String params) {
        in.requestUrl = url;
        in.params = params;
    }

    public static class In {
        public String requestUrl;
        public String params;
        /**
         * 0 GET, 1 POST
         */
        public int requestMethod;
        public Map<String, String> requestHeaders;
        public int connectTimeout = 10000;
        public int readTimeout = 10000;
        public int tryCount = 3;
        /**
         * Caller's tag for the request, handed back untouched.
         */
        public String id;
    }

    public static class Out {
        /**
         * 0 success, 1 failed, 2 cancelled
         */
        public int resultType;
        /**
         * The response body; on failure a description of the error.
         */
        public String result;
    }
}
