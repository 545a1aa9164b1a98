package com.hpplay.sdk.sink.preempt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipActivityEntity;
import com.hpplay.sdk.sink.pincode.Sdk;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Preemption and connect permission: the prompt in TipActivity, the kept choices, the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreemptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> rejected = new CopyOnWriteArrayList<>();
    private int session;
    private Intent started;

    private LelinkCastImpl start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LelinkCastImpl cast = Sdk.start(app, 52245, 393368, 393369, 393472, 24601, 24608, 24609);
        LelinkManager.getInstance().iTipActivity = new TipActivityEntity(); // as ModuleLoader does
        cast.setOption(393369, (IPreemptListener) info -> rejected.add(info.mac + "/" + info.listType));
        return cast;
    }

    /** A phone pushes a video (the native side's cast event). */
    private void push(String mac) {
        OutParameters out = new OutParameters();
        out.what = Bridge.WHAT_SERVER_CAST;
        out.protocol = 1;
        out.castType = 1;
        out.mimeType = 102;
        out.sessionID = "s" + (++session);
        out.urlID = "u" + session;
        out.url = "http://192.168.3.20/" + session + ".mp4";
        out.sourceMac = mac;
        out.sourceIp = "192.168.3.20";
        out.sourceDeviceName = "Phone " + mac;
        Session.getInstance().protocolParams.bridge.notify(out);
    }

    /** The activity the SDK starts next (within the wait): its class name. */
    private String next() throws Exception {
        Sdk.until(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        return started == null ? null : started.getComponent().getShortClassName();
    }

    /** The tip started next, launched as the system would. */
    private Activity tip() throws Exception {
        assertEquals(TipActivity.class.getName(), next());
        return Robolectric.buildActivity(TipActivity.class, started).setup().get();
    }

    private static void buttons(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
    }

    /** Presses one of the prompt's buttons: 0 allow, 1 reject, 2 allow once, 3 allow always, 4 reject once, 5 blacklist. */
    private static void press(Activity tip, int index) {
        List<Button> all = new ArrayList<>();
        buttons(tip.getWindow().getDecorView(), all);
        assertEquals(6, all.size());
        all.get(index).performClick();
    }

    private List<?> kept(LelinkCastImpl cast, int listType) {
        return (List<?>) cast.getOption(393472, 101, listType);
    }

    @Test
    public void promptChoicesAreKept() throws Exception {
        LelinkCastImpl cast = start();
        assertEquals(0, cast.setOption(65543, 2, 101)); // preempt mode on the local network
        push("BB");
        Activity tip = tip();
        assertEquals(1, tip.getIntent().getIntExtra("type", 0));
        assertEquals(100, tip.getIntent().getIntExtra("showtype", 0));
        press(tip, 5); // blacklist
        assertTrue(tip.isFinishing());
        assertEquals(1, kept(cast, 2).size());
        push("BB"); // refused: the blacklist tip
        assertEquals(2, tip().getIntent().getIntExtra("showtype", 0));
        cast.setOption(393368, 0); // no prompts: the app hears of the rejection
        push("BB");
        Sdk.until(() -> !rejected.isEmpty());
        assertEquals("[BB/2]", rejected.toString());
        cast.setOption(393368, 1);

        push("CC");
        press(tip(), 2); // allow once: the cast goes on, CC is asked again next time
        assertEquals(BUSINESS, next());
        assertEquals(1, kept(cast, 3).size());
    }

    private static final String BUSINESS = "com.hpplay.sdk.sink.business.BusinessActivity";
}
