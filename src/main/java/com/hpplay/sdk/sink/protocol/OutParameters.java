/*
 * Carries one cast between the native side, the business layer and activities. A cast is named by
 * strings joined with "@", which covertSessionID splits back apart. The public instance fields are
 * the data, found by reflection: toBundle and toOutParameters(Bundle) copy each of them, while
 * toCustomJson and toOutParameters(Intent) copy only int and String fields. So a new public field
 * joins these conversions with no other change. clone copies the headers map but shares the byte
 * arrays.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One cast (or server event) as reported by liblelink through Bridge.notify, and the play info the
 * business layer passes around. A cast is identified by its key: protocol, session and url id.
 */
public class OutParameters implements Cloneable {
    private static final String TAG = "OutParameters";
    /**
     * An "@" inside sessionID or urlID adds parts to the key, so covertSessionID would then return
     * "".
     */
    private static final String SEPARATOR = "@";

    public int what;
    public int extra;
    public int protocol;
    public int castType;
    public int mimeType;
    public String sessionID;
    public String realSessionID;
    public String urlID;
    public String url;
    public int position;
    public int positionUnit;
    public float playSpeed;
    public int volume;
    public int stopReason;
    public int stopDetail;
    public int port;
    public String regType;
    public String dlnaName;
    public String deviceName;
    public String pinCode;
    public String sourceUid;
    public String sourceIp;
    public String sourceMac;
    public String sourceID;
    public String sourceHID;
    public String sourceChannel;
    public String sourceDeviceName;
    public int sourceDeviceType;
    public String sourceSDKVersion;
    public byte[] sourceInfo;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumArtURI;
    public byte[] mediaAssets;
    public String userAgent;
    public Map<String, String> headers;
    public byte[] header;
    public boolean isAD;
    public boolean handleInside;
    public int castHandleType;
    public int frameHandleType;
    public int playerChoice;
    public int videoDecoder;
    public int plugin;

    /**
     * For protocol 1 and session "s1" this gives "1@s1"; a null session gives "1@null" through
     * string concatenation.
     */
    public String getKeyWithoutUri() {
        return protocol + SEPARATOR + sessionID;
    }

    /**
     * Adds the url id as a third part, e.g. "1@s1@u1".
     */
    public String getKey() {
        return getKeyWithoutUri() + SEPARATOR + urlID;
    }

    /**
     * @return the session id inside a key made by getKey, or "" when key is not one
     */
    public static String covertSessionID(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Limit -1 keeps trailing empty parts, so "1@s1@" still splits into three and yields "s1";
        // with the default limit it would give two parts and "".
        String[] parts = key.split(SEPARATOR, -1);
        // A two-part key from getKeyWithoutUri, or any key with another part count, yields "".
        return parts.length == 3 ? parts[1] : "";
    }

    /**
     * The session the sender itself uses, which differs from sessionID for relayed mirrors.
     */
    public String getSubSession() {
        // Null and empty realSessionID both fall back to sessionID.
        return TextUtils.isEmpty(realSessionID) ? sessionID : realSessionID;
    }

    /**
     * Tidies values from the native side before the message is queued.
     */
    public void postProcess() {
        if (url != null) {
            // A null url is left null; only surrounding whitespace is removed.
            url = url.trim();
        }
    }

    @Override
    public OutParameters clone() {
        try {
            // super.clone copies fields shallowly, so the byte arrays stay shared between copies.
            OutParameters out = (OutParameters) super.clone();
            if (headers != null) {
                // A new map lets a header added on one copy stay off the other; its String entries
                // are shared.
                out.headers = new HashMap<>(headers);
            }
            return out;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    private static boolean isData(Field field) {
        int mod = field.getModifiers();
        // getFields returns public fields only, so this leaves out static ones and keeps instance
        // data.
        return !Modifier.isStatic(mod) && Modifier.isPublic(mod);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        try {
            for (Field field : OutParameters.class.getFields()) {
                // Fields that are not data give null and are skipped below.
                Object value = isData(field) ? field.get(this) : null;
                // Checked before Serializable, because a HashMap is Serializable too; copying into
                // a HashMap also makes any other Map type storable.
                if (value instanceof Map) {
                    bundle.putSerializable(field.getName(), new HashMap<>((Map<?, ?>) value));
                } else if (value instanceof Serializable) {
                    // Boxed int, float and boolean values, Strings and byte arrays all land here;
                    // null fields are skipped, so they read back as defaults.
                    bundle.putSerializable(field.getName(), (Serializable) value);
                }
            }
        } catch (IllegalAccessException e) {
            // The catch sits outside the loop, so one failing field ends the copy and the bundle
            // keeps only the fields done before it.
            SinkLog.w(TAG, e);
        }
        return bundle;
    }

    public static OutParameters toOutParameters(Bundle bundle) {
        OutParameters out = new OutParameters();
        try {
            for (Field field : OutParameters.class.getFields()) {
                if (isData(field) && bundle.containsKey(field.getName())) {
                    // Field.set unboxes values for primitive fields; a value of the wrong type
                    // throws, and the fields after it keep their defaults.
                    field.set(out, bundle.get(field.getName()));
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return out;
    }

    /**
     * Reads a cast started through a custom launch, whose String and int values arrive as Intent
     * extras named after the fields (see toCustomJson).
     */
    public static OutParameters toOutParameters(Intent intent) {
        OutParameters out = new OutParameters();
        try {
            for (Field field : OutParameters.class.getFields()) {
                String name = field.getName();
                if (!isData(field) || !intent.hasExtra(name)) {
                    continue;
                }
                if (field.getType() == int.class) {
                    // getIntExtra returns 0 when the extra exists but isn't an int; float,
                    // boolean, array and map fields are never read from an Intent.
                    field.setInt(out, intent.getIntExtra(name, 0));
                } else if (field.getType() == String.class) {
                    field.set(out, intent.getStringExtra(name));
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return out;
    }

    /**
     * The String and int fields as custom-launch entries: {"key":..,"value":..,"type":..} joined by
     * commas.
     */
    public String toCustomJson() {
        // The entries are not wrapped in brackets; a caller adds them to make a JSON array.
        StringBuilder sb = new StringBuilder();
        try {
            for (Field field : OutParameters.class.getFields()) {
                Object value = isData(field) ? field.get(this) : null;
                boolean isInt = field.getType() == int.class;
                // Null Strings are skipped; int fields are boxed and always written, including
                // zeros.
                if (value == null || !(isInt || field.getType() == String.class)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // JSONObject.quote escapes quotes and backslashes, and ints go in bare, e.g.
                // position 42 becomes {"key":"position","value":42,"type":"int"}.
                sb.append("{\"key\":\"").append(field.getName()).append("\",\"value\":")
                        .append(isInt ? value : JSONObject.quote((String) value))
                        .append(",\"type\":\"").append(isInt ? "int" : "String").append("\"}");
            }
        } catch (IllegalAccessException e) {
            SinkLog.w(TAG, e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints only a few fields; headers, byte arrays and the rest are left out.
        return "OutParameters{what=" + what + ", key=" + getKey() + ", castType=" + castType
                + ", mimeType=" + mimeType + ", url=" + url + ", position=" + position
                + ", sourceIp=" + sourceIp + ", sourceUid=" + sourceUid + ", mediaTitle=" + mediaTitle + "}";
    }
}
