/*
 * Checks two rules of the base module under Robolectric. FullUpdateInfo.parseJson keeps a meta
 * desc_url only when its host is one of the allowed ones, and reads a null package as an empty ROM
 * list. mapWithDuration hands each value after the first the time elapsed since the one before it,
 * measured on a clock the test advances.
 */
package com.mitara.boston.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitara.boston.base.common.ComponentUtilKt;
import com.mitara.boston.base.ota.data.FullUpdateInfo;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Rules of the pad's base module: the update info that the OTA server sends, and durations between a flow's values. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
    private static String descUrl(String url) {
        // Wraps the URL in the smallest reply parseJson accepts, with code 0 and
        // data.meta.desc_url, and returns what was kept.
        return FullUpdateInfo.Companion.parseJson("{\"code\":0,\"data\":{\"meta\":{\"desc_url\":\"" + url + "\"}}}").getMeta().getDescUrl();
    }

    @Test
    public void updateInfoKeepsOnlyLinksToItsHostsAndReadsANullPackageAsNoRoms() {
        assertEquals("https://ota.vendor.example/notes", descUrl("https://ota.vendor.example/notes"));
        assertEquals("https://vendor-global.example/notes", descUrl("https://vendor-global.example/notes"));
        // An allowed host name inside the path or the query doesn't count; only the real host
        // does, and a rejected link reads as an empty string.
        assertEquals("", descUrl("https://other.example/vendor.example/notes"));
        assertEquals("", descUrl("https://other.example/notes?from=vendor-global.example"));
        assertTrue(FullUpdateInfo.Companion.parseJson("{\"code\":0,\"data\":{\"package\":null}}").getRoms().isEmpty());
    }

    @Test
    public void durationsRunFromEachValueToTheNext() throws Exception {
        // values 1, 2 and 3 come 1 s, 2 s and 3 s after what was before them
        Flow<Integer> values = FlowKt.onEach(FlowKt.asFlow(List.of(1, 2, 3)), (value, c) -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(value));
            return Unit.INSTANCE;
        });
        // The lambda keeps only the duration. The first value yields none, so three values give
        // two durations in milliseconds: 2 s from 1 to 2 and 3 s from 2 to 3.
        Flow<Long> durations = ComponentUtilKt.mapWithDuration(values, (last, value, duration) -> duration);
        List<Long> seen = new ArrayList<>();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> FlowKt.toCollection(durations, seen, c));
        assertEquals(List.of(2000L, 3000L), seen);
    }
}
