package com.hpplay.sdk.sink.json;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonTest {

    public static class Rate {
        public int rate;
        public String mime;
    }

    public static class NoDefault {
        public NoDefault(int x) {
        }
    }

    @Test
    public void nestedReadsNeverMeetNull() throws Exception {
        WrappedJsonObject reply = new WrappedJsonObject(
                "{\"data\":{\"serv_list\":{\"url_list\":[{\"name\":\"gslb\"},5]}},\"status\":3}");
        ParamBuilder list = reply.optObject("data").optObject("serv_list").optArray("url_list");
        assertEquals("gslb", list.optObject(0).optString("name"));
        assertEquals(0, list.optObject(1).length());
        assertEquals(0, list.optObject(9).length());
        assertEquals(0, reply.optObject("status").length());
        assertEquals(0, reply.optArray("status").length());
        assertEquals(0, reply.optObject("missing").optArray("url_list").optObject(0).length());
    }

    @Test
    public void converterFillsFlatBeansOrGivesNull() {
        Rate rate = JsonConverter.fromJson("{\"rate\":30,\"mime\":\"video/avc\"}", Rate.class);
        assertEquals(30, rate.rate);
        assertEquals("video/avc", rate.mime);
        assertNull(JsonConverter.fromJson("{}", NoDefault.class));
    }
}
