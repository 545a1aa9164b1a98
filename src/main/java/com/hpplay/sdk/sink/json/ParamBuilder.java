/*
 * JSONArray subclass for lenient reading and building. optObject returns a fresh WrappedJsonObject
 * copied through text, so changes to it never reach this array.
 */
package com.hpplay.sdk.sink.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONArray with unchecked put and an optObject that never returns null.
 */
public class ParamBuilder extends JSONArray {
    private static final String TAG = "ParamBuilder";

    public ParamBuilder() {
    }

    public ParamBuilder(String json) throws JSONException {
        super(json);
    }

    public WrappedJsonObject optObject(int index) {
        JSONObject object = optJSONObject(index);
        try {
            return object == null ? new WrappedJsonObject() : new WrappedJsonObject(object.toString());
        } catch (JSONException e) {
            return new WrappedJsonObject();
        }
    }

    public ParamBuilder put(int index, String value) {
        try {
            // JSONArray rejects a negative index with JSONException. The exception is logged, the
            // array is left unchanged, and this still returns itself for chaining.
            super.put(index, value);
        } catch (JSONException e) {
            com.hpplay.sdk.sink.upgrade.support.SinkLog.w(TAG, e);
        }
        return this;
    }
}
