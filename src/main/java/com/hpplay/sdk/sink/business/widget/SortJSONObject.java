/*
 * JSONObject whose keys() yields names in natural String order through a TreeSet. toString()
 * writes the top-level entries in that same order with a JSONStringer. If writing throws a
 * JSONException, toString falls back to the base class text, whose key order is not sorted.
 */
package com.hpplay.sdk.sink.business.widget;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * JSONObject whose keys come out in sorted order, whatever order they were put in; signatures
 * are computed over this text.
 */
public class SortJSONObject extends JSONObject {

    @Override
    public Iterator<String> keys() {
        // The sort is rebuilt on every call. Keys compare with String.compareTo, so "B" comes
        // before "a".
        TreeSet<String> names = new TreeSet<String>();
        Iterator<String> it = super.keys();
        while (it.hasNext()) {
            names.add(it.next());
        }
        return names.iterator();
    }

    @Override
    public String toString() {
        try {
            JSONStringer stringer = new JSONStringer().object();
            Iterator<String> it = keys();
            while (it.hasNext()) {
                String name = it.next();
                // opt returns the stored value for each name that keys() has just produced, so the
                // written pairs match the object's contents.
                stringer.key(name).value(opt(name));
            }
            return stringer.endObject().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
