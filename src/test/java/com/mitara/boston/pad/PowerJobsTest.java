/*
 * Tests the pad's power, backlight and screen logic against a fake cast HAL, whose state lives in
 * static CasthalDevice fields. start resets those fields before each test, because static values
 * would otherwise carry over from the last test. Time is driven by idle, which advances the main
 * looper's clock, and by host.run and host.until, which let the pad's other work proceed. charger
 * and displayPort send the broadcasts the pad listens to for those connections. Each test calls
 * launch itself, so it can set the HAL state first.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.casthal.BostonHallData;
import android.casthal.CasthalDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 5: the power, backlight and screen state machine, driven through the cast HAL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GattServer.class, Host.Wifi.class})
public class PowerJobsTest {
    Host host;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // the screen is on, the keyboard open, no charger and no display port
        CasthalDevice.backlight = 1000;
        CasthalDevice.screenState = 1;
        CasthalDevice.vuartConnected = false;
        // amlogicState starts at -1, so a later write of 1 or 2 can be told apart from the
        // starting value.
        CasthalDevice.amlogicState = -1;
        CasthalDevice.hallData = null;
        // The host is created here but launched per test, so a test can change the HAL fields
        // first.
        host = Host.of(RuntimeEnvironment.getApplication());
    }

    void launch() throws Exception {
        activity = host.launch();
        host.run(300);
    }

    @After
    public void stop() throws Exception {
        host.exit();
    }

    void idle(long seconds) throws Exception {
        // idleFor moves the main looper clock forward and runs every delayed task due in that
        // span. host.run then lets other threads catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.run(300);
    }

    void charger(int state) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("smartisan.intent.action.BOSTON_CHARGE_CONNECTION_STATE")
                .putExtra("smartisan.intent.action.extra.CHARGE_STATE", state));
        host.run(300);
    }

    void displayPort(int state) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("smartisan.intent.action.BOSTON_CONNECTION_STATE")
                .putExtra("smartisan.intent.action.extra.CONNECTION_STATE", state));
        host.run(300);
    }

    @Test
    public void touchAndPowerKeyPutOffScreenOffTimer() throws Exception {
        launch();
        // Trace: touch at 50 s, power key at 100 s, backlight still on at 150 s and off by 165 s.
        // Each input restarts the timer, which ends between 50 and 65 seconds after the last one.
        idle(50);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.run(300);
        idle(50);
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 0));
        // A press and a release 100 ms later make one full power key event.
        activity.dispatchKeyEvent(new KeyEvent(0, 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, 0));
        host.run(300);
        idle(50);
        assertEquals(1000, CasthalDevice.backlight);
        idle(15);
        host.until(() -> CasthalDevice.backlight == 0, 3000);
        assertEquals(0, CasthalDevice.backlight);
    }

    @Test
    public void closedKeyboardKeepsBacklight() throws Exception {
        launch();
        // With this hall data, 61 seconds without input still leave the backlight at 1000.
        CasthalDevice.setHallData(new BostonHallData(0, 0));
        host.run(300);
        idle(61);
        assertEquals(1000, CasthalDevice.backlight);
    }

    @Test
    public void chargerWakesAmlogicAndDisplayPortOffDimsScreen() throws Exception {
        launch();
        charger(1);
        host.until(() -> CasthalDevice.amlogicState == 2, 3000);
        assertEquals(2, CasthalDevice.amlogicState); // ACTIVE
        // The display port connects, then disconnects. The disconnect is what turns the backlight
        // off.
        displayPort(1);
        displayPort(0);
        host.until(() -> CasthalDevice.backlight == 0, 3000);
        assertEquals(0, CasthalDevice.backlight);
    }

    @Test
    public void shutdownTimerTurnsAmlogicOff() throws Exception {
        launch();
        // Reset after launch, so a value of 1 later can only come from the shutdown timer.
        CasthalDevice.amlogicState = -1;
        // Just over an hour with no input.
        idle(3601);
        host.run(500);
        host.until(() -> CasthalDevice.backlight == 0, 3000);
        assertEquals(0, CasthalDevice.backlight);
        host.until(() -> CasthalDevice.amlogicState == 1, 3000);
        assertEquals(1, CasthalDevice.amlogicState); // IDLE before the power is cut
    }

    @Test
    public void hostCommandsSetBacklightSettingAndMixedMode() throws Exception {
        // The test starts dark with the screen off, so each backlight level below is set by the
        // commands.
        CasthalDevice.backlight = 0;
        CasthalDevice.screenState = 0;
        launch();
        charger(1);
        BluetoothDevice phone = Host.phone("AA:BB:CC:DD:EE:01");
        // A paired phone connects over Bluetooth, so it can write messages to the pad.
        Host.connect(phone);
        CasthalDevice.receiveCmdString("cmd_turn_on_back_light"); // the setting starts on
        CasthalDevice.receiveCmdString("cmd_turn_off_back_light");
        host.run(300);
        // With the setting off, this message from the phone leaves the backlight at 0. After the
        // setting is turned back on, the same message raises it to 1400.
        Host.write(phone, "[WC : x]\r\t");
        host.run(500);
        host.until(() -> CasthalDevice.backlight == 0, 3000);
        assertEquals(0, CasthalDevice.backlight);
        CasthalDevice.receiveCmdString("cmd_turn_on_back_light");
        host.run(300);
        Host.write(phone, "[WC : x]\r\t");
        host.run(500);
        host.until(() -> CasthalDevice.backlight == 1400, 3000);
        assertEquals(1400, CasthalDevice.backlight);

        // Reset so that the 2 awaited below must come from mixed mode.
        CasthalDevice.amlogicState = -1;
        CasthalDevice.receiveCmdString("cmd_mixed_mode");
        host.run(500);
        host.until(() -> CasthalDevice.amlogicState == 2, 3000);
        assertEquals(2, CasthalDevice.amlogicState);
        // ERROR is set first, so a PAIRING state afterwards can only come from leaving the display
        // port.
        LiveDataRepo.INSTANCE.getConnectionStateData().setValue(ConnectionState.ERROR);
        displayPort(1);
        displayPort(0); // leaving the display port ends mixed mode
        assertEquals(ConnectionState.PAIRING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
    }
}
