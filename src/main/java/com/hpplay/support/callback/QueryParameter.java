/*
 * Carries a query code and its arguments to ICallback.onQuery.
 */
package com.hpplay.support.callback;

public class QueryParameter {

    /**
     * 参照<b>Query</b>
     */
    public int query;

    /**
     * 查询参数，参照<b>Query</b>
     */
    public Object[] values;
}
