package com.hpplay.sdk.sink.protocol;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutParametersTest {

    private static OutParameters cast() {
        OutParameters out = new OutParameters();
        out.protocol = 1;
        out.sessionID = "s1";
        out.urlID = "u1";
        out.url = "http://media.castsink.example/a.mp4";
        out.position = 42;
        out.playSpeed = 1.5f;
        out.isAD = true;
        out.sourceInfo = new byte[]{1, 2, 3};
        out.headers = new HashMap<>();
        out.headers.put("Referer", "r");
        return out;
    }

    @Test
    public void castSurvivesTheActivityBundleThroughAParcel() {
        OutParameters in = cast();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(in.toBundle());
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        OutParameters out = OutParameters.toOutParameters(bundle);
        assertEquals(in.getKey(), out.getKey());
        assertEquals(in.url, out.url);
        assertEquals(42, out.position);
        assertEquals(1.5f, out.playSpeed, 0f);
        assertTrue(out.isAD);
        assertArrayEquals(in.sourceInfo, out.sourceInfo);
        assertEquals(in.headers, out.headers);
        assertNull(out.mediaTitle);
    }

    @Test
    public void customLaunchEntriesComeBackAsIntentExtras() throws Exception {
        OutParameters in = cast();
        JSONArray entries = new JSONArray("[" + in.toCustomJson() + "]");
        Intent intent = new Intent();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            assertFalse(e.getString("key"), e.getString("key").equals("playSpeed") || e.getString("key").equals("sourceInfo"));
            if ("int".equals(e.getString("type"))) {
                intent.putExtra(e.getString("key"), e.getInt("value"));
            } else {
                intent.putExtra(e.getString("key"), e.getString("value"));
            }
        }
        OutParameters out = OutParameters.toOutParameters(intent);
        assertEquals(in.getKey(), out.getKey());
        assertEquals(in.url, out.url);
        assertEquals(42, out.position);
    }

    @Test
    public void keyNamesItsSessionAndCloneKeepsItsOwnHeaders() {
        OutParameters in = cast();
        assertEquals("1@s1@u1", in.getKey());
        assertEquals("s1", OutParameters.covertSessionID(in.getKey()));
        assertEquals("", OutParameters.covertSessionID(in.getKeyWithoutUri()));
        assertEquals("", OutParameters.covertSessionID(null));
        assertEquals("s1", in.getSubSession());
        in.realSessionID = "real";
        assertEquals("real", in.getSubSession());

        OutParameters copy = in.clone();
        copy.headers.put("Cookie", "c");
        assertFalse(in.headers.containsKey("Cookie"));
    }
}
