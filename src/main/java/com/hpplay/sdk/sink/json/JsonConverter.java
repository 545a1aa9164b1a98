/*
 * Creates a bean by reflection and fills it from JSON. clz needs an accessible no-argument
 * constructor. Without one, or when filling throws, the exception is logged and null is returned.
 */
package com.hpplay.sdk.sink.json;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Builds any flat bean from JSON: a new instance of clz with its public primitive, String and
 * Object fields filled by JsonWrapper.fillBeanFields. Null when the class cannot be built.
 */
public class JsonConverter {
    private static final String TAG = "JsonConverter";

    public static <T> T fromJson(String json, Class<T> clz) {
        try {
            T bean = clz.newInstance();
            JsonWrapper.fillBeanFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }
}
