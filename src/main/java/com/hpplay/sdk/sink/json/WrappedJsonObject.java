/*
 * Nested values are returned as copies made by serialising and reparsing, so editing them never
 * changes this object. A copy that fails to reparse also falls back to an empty wrapper.
 */
package com.hpplay.sdk.sink.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose optObject/optArray never return null: a missing or mistyped value gives an
 * empty object or array, so parsers can read nested values without checks.
 */
public class WrappedJsonObject extends JSONObject {

    public WrappedJsonObject() {
    }

    public WrappedJsonObject(String json) throws JSONException {
        super(json);
    }

    public WrappedJsonObject optObject(String name) {
        // optJSONObject returns null both for a missing name and for a value of another type.
        JSONObject object = optJSONObject(name);
        try {
            return object == null ? new WrappedJsonObject() : new WrappedJsonObject(object.toString());
        } catch (JSONException e) {
            return new WrappedJsonObject();
        }
    }

    public ParamBuilder optArray(String name) {
        JSONArray array = optJSONArray(name);
        try {
            return array == null ? new ParamBuilder() : new ParamBuilder(array.toString());
        } catch (JSONException e) {
            return new ParamBuilder();
        }
    }
}
