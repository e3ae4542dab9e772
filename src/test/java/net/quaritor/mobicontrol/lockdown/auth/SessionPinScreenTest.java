package net.quaritor.mobicontrol.lockdown.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.views.PinEntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The kiosk session's PIN: with a session PIN as the session's unlock option, a signed-in kiosk user
 * who has none yet is asked, when the kiosk opens, to create one; it is entered twice, then stored
 * (as a hash) and the screen closes. When the screen goes off, the session locks: a wrong PIN is
 * refused and counted, the right one unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPinScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSessionPinIsCreatedAndThenUnlocksTheSession() throws Exception {
        agent.enableAdmin();

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk AuthEnabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk UnlockOption 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk IsUserLoggedIn 1"));
        // A signed-in user carries the directory that signed them in (0: the sign-in service).
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring KioskPostAuth LoggedInUser_DirectoryType 0"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        Robolectric.buildActivity(KioskActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent opened = nextPinScreen("no session PIN screen opened");

        LockdownDeviceSessionPinActivity screen =
                Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        TextView heading = screen.findViewById(R.id.tvEnterPinHeading);
        PinEntryView pin = screen.findViewById(R.id.pinView);
        assertEquals(screen.getString(R.string.enter_session_pin), heading.getText().toString());

        pin.setText("482915");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.btnSubmit).isEnabled());
        assertTrue(screen.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.confirm_session_pin), heading.getText().toString());
        assertEquals("", pin.getPin());

        pin.setText("482915");
        assertTrue(screen.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        assertTrue(store.isDeviceLockPinConfigured());
        assertTrue(screen.isFinishing());

        // The screen goes off (the control service's receiver passes it on as this message).
        agent.get(MessageBus.class).sendMessage(Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"));
        for (int i = 0; i < 100 && !store.isDeviceScreenLocked(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(store.isDeviceScreenLocked());
        Intent unlock = nextPinScreen("no unlock screen opened");
        LockdownDeviceSessionPinActivity unlockScreen =
                Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class, unlock).setup().get();
        ShadowLooper.idleMainLooper();
        TextView prompt = unlockScreen.findViewById(R.id.tvEnterPinHeading);
        PinEntryView unlockPin = unlockScreen.findViewById(R.id.pinView);
        assertEquals(unlockScreen.getString(R.string.enter_pin), prompt.getText().toString());

        unlockPin.setText("111111");
        assertTrue(unlockScreen.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(1, store.getUnlockFailedAttemptCount());
        assertEquals(unlockScreen.getString(R.string.try_again), prompt.getText().toString());
        assertTrue(store.isDeviceScreenLocked());

        unlockPin.setText("482915");
        assertTrue(unlockScreen.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(0, store.getUnlockFailedAttemptCount());
        assertTrue(!store.isDeviceScreenLocked());
        assertTrue(unlockScreen.isFinishing());
    }

    /** The kiosk reads its state on a background dispatcher before it opens the PIN screen: wait for it. */
    private Intent nextPinScreen(String none) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(agent.application()).getNextStartedActivity();
            while (opened != null) {
                if (LockdownDeviceSessionPinActivity.class.getName().equals(opened.getComponent().getClassName())) {
                    return opened;
                }
                opened = shadowOf(agent.application()).getNextStartedActivity();
            }
            Thread.sleep(25);
        }
        throw new AssertionError(none);
    }
}
