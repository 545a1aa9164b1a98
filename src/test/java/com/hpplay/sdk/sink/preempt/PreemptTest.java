/*
 * Exercises the connect-permission flow end to end. start builds the SDK with a fixed set of
 * granted feature ids and records every sender the app is told was refused. push feeds a cast
 * event into the session's Bridge as the native side would. next, tip and press follow the
 * activity the SDK starts and click the prompt's buttons. kept reads a stored device list back
 * through getOption, so each test checks both what was shown and what was saved. The tests' own
 * comments show list type 1 holding allowed devices, 2 blacklisted ones and 3 those asked again
 * next time.
 */
package com.hpplay.sdk.sink.preempt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.business.BusinessActivityEntity;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipActivityEntity;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.view.CastDeviceManagerView;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.PreemptDeviceManagerView;
import com.hpplay.sdk.sink.business.view.SetHarassLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.pincode.Sdk;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.mitara.boston.pad.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connect permission: the preempt prompt in TipActivity, the kept choices, the device list, the
 * anti-harassment menu, and the content control's refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreemptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe because the listener may append from whichever thread the SDK calls it on while
     * Sdk.until polls it.
     */
    private final List<String> rejected = new CopyOnWriteArrayList<>();
    /**
     * Pre-incremented by each push, so the first cast is s1 with urlID u1 and the second s2 with
     * urlID u2.
     */
    private int session;
    /**
     * Intent taken by the last next(); tip() and the player setup launch activities with it so
     * their extras are visible.
     */
    private Intent started;
    private OutParameters lastPush;

    private LelinkCastImpl start() throws Exception {
        // After the port come the feature ids handed to Sdk.grant; options outside this list
        // answer -1, as the harass and content-control tests show.
        LelinkCastImpl cast = Sdk.start(app, 52245, 393368, 393369, 393472, 24601, 24608, 24609);
        LelinkManager.getInstance().iTipActivity = new TipActivityEntity(); // as ModuleLoader does
        // Each refusal is recorded as mac/listType; a blacklisted BB gives "BB/2".
        cast.setOption(393369, (IPreemptListener) info -> rejected.add(info.mac + "/" + info.listType));
        return cast;
    }

    /** A phone pushes a video (the native side's cast event). */
    private void push(String mac) {
        // The defaults most tests use; the mirror test passes its own values.
        push(mac, 1, 1, 102);
    }

    private void push(String mac, int protocol, int castType, int mimeType) {
        OutParameters out = new OutParameters();
        out.what = Bridge.WHAT_SERVER_CAST;
        out.protocol = protocol;
        out.castType = castType;
        out.mimeType = mimeType;
        out.sessionID = "s" + (++session);
        out.urlID = "u" + session;
        out.url = "http://192.168.3.20/" + session + ".mp4";
        out.sourceMac = mac;
        out.sourceIp = "192.168.3.20";
        out.sourceDeviceName = "Phone " + mac;
        lastPush = out;
        // Delivered through the Bridge the session holds, the same path a native cast event takes.
        Session.getInstance().protocolParams.bridge.notify(out);
    }

    /** The activity the SDK starts next (within the wait): its class name. */
    private String next() throws Exception {
        // getNextStartedActivity consumes the intent. If nothing starts within the wait, started
        // stays null and null is returned.
        Sdk.until(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        return started == null ? null : started.getComponent().getShortClassName();
    }

    /** The tip started next, launched as the system would. */
    private Activity tip() throws Exception {
        assertEquals(TipActivity.class.getName(), next());
        // setup runs create, start and resume, so the prompt's views exist before buttons are
        // searched.
        return Robolectric.buildActivity(TipActivity.class, started).setup().get();
    }

    /** Presses one of the prompt's buttons: 0 allow, 1 reject, 2 allow once, 3 allow always, 4 reject once, 5 blacklist. */
    private static void press(Activity tip, int index) {
        // Buttons are collected depth-first in layout order, which is what gives the indexes
        // listed above their meaning.
        List<Button> all = find(tip.getWindow().getDecorView(), Button.class, new ArrayList<>());
        assertEquals(6, all.size());
        all.get(index).performClick();
    }

    private List<?> kept(LelinkCastImpl cast, int listType) {
        // Returns the stored devices of one list type; 101 is the same netType passed to setOption
        // 65543 and to device().
        return (List<?>) cast.getOption(393472, 101, listType);
    }

    @Test
    public void promptChoicesAreKept() throws Exception {
        LelinkCastImpl cast = start();
        assertEquals(0, cast.setOption(65543, 2, 101)); // preempt mode on the local network
        push("BB");
        Activity tip = tip();
        // The extras the SDK put in the tip's intent; the blacklist refusal below uses showtype 2
        // instead.
        assertEquals(1, tip.getIntent().getIntExtra("type", 0));
        assertEquals(100, tip.getIntent().getIntExtra("showtype", 0));
        press(tip, 5); // blacklist
        assertTrue(tip.isFinishing());
        // Blacklisting stores BB in list type 2.
        assertEquals(1, kept(cast, 2).size());
        push("BB"); // refused: the blacklist tip
        assertEquals(2, tip().getIntent().getIntExtra("showtype", 0));
        cast.setOption(393368, 0); // no prompts: the app hears of the rejection
        push("BB");
        // The listener is called asynchronously, so the looper is run until it has fired.
        Sdk.until(() -> !rejected.isEmpty());
        assertEquals("[BB/2]", rejected.toString());
        // Prompts are turned back on before the next sender, CC.
        cast.setOption(393368, 1);

        push("CC");
        press(tip(), 2); // allow once: the cast goes on, CC is asked again next time
        assertEquals(BUSINESS, next());
        // Allow once leaves CC in list type 3, so it is asked again.
        assertEquals(1, kept(cast, 3).size());
        // Building BusinessActivity needs iActivity set first.
        LelinkManager.getInstance().iActivity = new BusinessActivityEntity(); // as ModuleLoader does
        Activity player = Robolectric.buildActivity(BusinessActivity.class, started).setup().get();
        push("HH"); // a second sender while CC casts: the prompt shows over the player
        // No new TipActivity is started; the six prompt buttons appear inside the player's own
        // window.
        Sdk.until(() -> find(player.getWindow().getDecorView(), Button.class, new ArrayList<>()).size() == 6);
        press(player, 4); // reject once
        assertTrue(!player.isFinishing());
        // HH joins CC in list type 3, and the player keeps running.
        assertEquals(2, kept(cast, 3).size());
    }

    private static PreemptInfo device(String mac, int netType, int listType) {
        PreemptInfo info = new PreemptInfo();
        info.mac = mac;
        info.name = "Phone " + mac;
        info.netType = netType;
        info.listType = listType;
        return info;
    }

    @Test
    public void deviceListActionsAndManagerView() throws Exception {
        LelinkCastImpl cast = start();
        // Adds DD to its listType 2 and EE to listType 1; each call answers 0.
        assertEquals(0, cast.performAction(24609, device("DD", 101, 2)));
        assertEquals(0, cast.performAction(24609, device("EE", 101, 1)));
        PreemptInfo dd = (PreemptInfo) kept(cast, 2).get(0);
        assertEquals("DD", dd.mac);
        // Moves DD to list type 1, so that list now holds EE and DD.
        assertEquals(0, cast.performAction(24608, dd, 1));
        assertEquals(2, kept(cast, 1).size());
        for (Object o : kept(cast, 1)) {
            // Removes EE from list type 1, leaving DD alone there and list type 2 empty.
            if (((PreemptInfo) o).mac.equals("EE")) assertEquals(0, cast.performAction(24601, o));
        }
        assertEquals("DD", ((PreemptInfo) kept(cast, 1).get(0)).mac);
        assertEquals(1, kept(cast, 1).size());
        assertEquals(0, kept(cast, 2).size());
        assertEquals(0, cast.performAction(8198, 101)); // the user manager
        Activity manager = tip();
        // The manager is shown in a TipActivity with type 3, and the screen text includes the kept
        // device's name.
        assertEquals(3, manager.getIntent().getIntExtra("type", 0));
        assertTrue(Host.screen(manager.getWindow().getDecorView()).contains("Phone DD"));
        assertEquals(0, cast.performAction(8198, 200)); // the cast devices (kept by the enterprise rights)
        assertEquals(1, find(tip().getWindow().getDecorView(), CastDeviceManagerView.class, new ArrayList<>()).size());
    }

    @Test
    public void decisionTableAndKeeping() throws Exception {
        LelinkCastImpl cast = start();
        PreemptSaver saver = PreemptSaver.getInstance(app);
        for (String d : new String[]{"W1", "K2", "A3"}) {
            // The digit of each mac is its list type: W1 goes to 1, K2 to 2 and A3 to 3.
            saver.addDevice(device(d, 101, d.charAt(1) - '0'));
        }
        // C1 is kept under netType 100, which the restart below drops.
        saver.addDevice(device("C1", 100, 1));
        StringBuilder table = new StringBuilder();
        for (int mode : new int[]{0, 2}) {
            cast.setOption(65543, mode, 101);
            for (String mac : new String[]{"W1", "K2", "A3", "N"}) {
                InputPreemptBean bean = new InputPreemptBean(101, 0);
                bean.mac = mac;
                // Unknown N is checked too, so the table shows how a device absent from every list
                // is treated.
                table.append(mac).append(':').append(PreemptManager.getInstance(app).checkAuth(bean).authResult).append(' ');
            }
        }
        // Worked through: in mode 0 only the blacklisted K2 gets 453 and all others 200. In mode
        // 2, W1 (allowed) stays 200 and K2 453, while A3 (ask again) and unknown N get 499.
        assertEquals("W1:200 K2:453 A3:200 N:200 W1:200 K2:453 A3:499 N:499 ", table.toString());
        Sdk.start(app, 52245); // a new process: the lists come back from disk, the cloud's allowed ones dropped
        saver = PreemptSaver.getInstance(app);
        assertEquals(3, saver.getBeans(101).size());
        assertEquals(0, saver.getBeans(100).size());
        InputPreemptBean k = new InputPreemptBean(101, 0);
        k.mac = "K2";
        // K2 is found again with its list type 2 kept.
        assertEquals(2, saver.findBean(k).listType);
    }

    @Test
    public void refusedCastsDoNotCountAsCasting() throws Exception {
        LelinkCastImpl cast = start();
        cast.setOption(65543, 2, 101);
        push("MM", 2, 2, 101); // a mirror's sound asks
        Activity tip = tip();
        push("MM", 2, 1, 102); // and its video goes with it
        // One second lets the second push be handled before the choice, so the rejection covers
        // both casts.
        Sdk.idle(1);
        press(tip, 4); // reject once: both are stopped
        push("NN");
        // Type 1 is the same value the first prompt carried, so no running cast counts after the
        // refusal.
        assertEquals(1, tip().getIntent().getIntExtra("type", 0)); // nothing casts: the prompt gets its own tip
    }

    /**
     * Pre-order depth-first walk; matches go into out, which is returned so callers can index or
     * size it directly.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    @Test
    public void harassMenuTurnsThePromptOn() throws Exception {
        LelinkCastImpl cast = start();
        assertEquals(-1, cast.setOption(393271, 1)); // an unlicensed option
        // A fresh start with 393271 granted, after which the same option is accepted.
        cast = Sdk.start(app, 52245, 393271);
        assertEquals(0, cast.setOption(393271, 1));
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(player);
        box.setId(View.generateViewId());
        player.setContentView(box);
        // commitNow makes the fragment's views exist before the tree is searched.
        player.getFragmentManager().beginTransaction().add(box.getId(), new PlayerSetFragment()).commitNow();
        View root = player.getWindow().getDecorView();
        for (SetMenuView item : find(root, SetMenuView.class, new ArrayList<>())) {
            if (item.getItem().menuType == 201) item.performClick(); // the local harass entry
        }
        SetHarassLayout local = find(root, SetHarassLayout.class, new ArrayList<>()).get(0); // the one shown
        // Moving the switch one step onward sets the preempt mode for netType 101 to 2.
        find(local, SwitchView.class, new ArrayList<>()).get(0).setArrowActive(SwitchView.DIRECTION_NEXT, 1);
        assertEquals(2, Preference.getInstance().getPreemptModel(101));
        find(local, Button.class, new ArrayList<>()).get(0).performClick(); // opens the local lists
        // The button inside the local layout opens exactly one PreemptDeviceManagerView.
        assertEquals(1, find(root, PreemptDeviceManagerView.class, new ArrayList<>()).size());
    }

    @Test
    public void promptCountsDownAndDismisses() throws Exception {
        LelinkCastImpl cast = start();
        cast.setOption(65543, 2, 101);
        push("FF");
        Activity tip = tip();
        // After 14 s the prompt is still open, so the timeout lies between 14 and 16 s.
        Sdk.idle(14);
        assertTrue(!tip.isFinishing());
        Sdk.idle(2); // 15 s without a choice: closed and refused, FF asked again next time
        assertTrue(tip.isFinishing());
        // The timed-out FF is kept with list type 3.
        assertEquals(3, ((PreemptInfo) kept(cast, 3).get(0)).listType);
        push("FF");
        tip = tip();
        tip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // back: reject once
        assertTrue(tip.isFinishing());
        // Back is handled like reject once: FF stays the single entry in list type 3.
        assertEquals(1, kept(cast, 3).size());
        push("FF");
        press(tip(), 3); // allow always: kept as allowed, the cast goes on
        assertEquals(BUSINESS, next());
        // Allow always stores FF in list type 1 and the cast starts BusinessActivity.
        assertEquals("FF", ((PreemptInfo) kept(cast, 1).get(0)).mac);
    }

    @Test
    public void contentControlRefusesAndShowsTheRejectTip() throws Exception {
        LelinkCastImpl cast = start();
        assertEquals(-1, cast.setOption(393348, 1)); // an unlicensed option
        cast = Sdk.start(app, 52245, 393348);
        assertEquals(0, cast.setOption(393348, 1)); // the app turns the CIBN control on
        Session.getInstance().getAuthSdk().requestAuth(); // the cloud's auth (unreachable here) ends by asking the control server
        Activity refused = tip(); // unreachable here: refused
        // The refusal is shown as a TipActivity with type 4.
        assertEquals(4, refused.getIntent().getIntExtra("type", 0));
        push("GG");
        // The cast itself still reaches BusinessActivity before the control reports on its
        // content.
        assertEquals(BUSINESS, next());
        ControlManager control = Session.getInstance().getControlClient();
        control.updateCastState(lastPush, 0); // as PhotoView does on showing it: its content is not authorised either
        control.requestCast(lastPush);
        Activity tip = tip();
        assertEquals(4, tip.getIntent().getIntExtra("type", 0));
        // After requestCast the reject tip appears again and the pushed cast is not allowed.
        assertTrue(!control.isAllowCast(lastPush));
    }

    /**
     * The value next() returns for BusinessActivity, compared to the full class name.
     */
    private static final String BUSINESS = "com.hpplay.sdk.sink.business.BusinessActivity";
}
