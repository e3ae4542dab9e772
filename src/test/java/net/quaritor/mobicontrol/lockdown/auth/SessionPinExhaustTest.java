package net.quaritor.mobicontrol.lockdown.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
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
 * Kiosk sign-in with a session PIN whose failed attempts wipe the device (Kiosk WipeDataOnFailedAttempt,
 * at most MaxFailedAttemptAllowed): each wrong PIN at the locked session warns that the device will
 * be reset, and the last allowed one resets it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPinExhaustTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theLastAllowedWrongPinWipesTheDevice() throws Exception {
        agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk AuthEnabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk UnlockOption 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk IsUserLoggedIn 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk MaxFailedAttemptAllowed 2"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk WipeDataOnFailedAttempt 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring KioskPostAuth LoggedInUser_DirectoryType 0"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        // the signed-in user creates the session PIN when the kiosk opens
        Robolectric.buildActivity(KioskActivity.class).setup();
        ShadowLooper.idleMainLooper();
        LockdownDeviceSessionPinActivity create = Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class,
                nextPinScreen()).setup().get();
        ShadowLooper.idleMainLooper();
        PinEntryView pin = create.findViewById(R.id.pinView);
        for (int i = 0; i < 2; i++) {
            pin.setText("482915");
            assertTrue(create.findViewById(R.id.btnSubmit).performClick());
            ShadowLooper.idleMainLooper();
        }
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        assertTrue(store.isDeviceLockPinConfigured());

        // The screen goes off (the control service's receiver passes it on as this message).
        agent.get(MessageBus.class).sendMessage(Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"));
        for (int i = 0; i < 100 && !store.isDeviceScreenLocked(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        LockdownDeviceSessionPinActivity unlock = Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class,
                nextPinScreen()).setup().get();
        ShadowLooper.idleMainLooper();
        PinEntryView unlockPin = unlock.findViewById(R.id.pinView);
        TextView warning = unlock.findViewById(R.id.tv_failed_attempt_message);

        unlockPin.setText("111111");
        assertTrue(unlock.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(1, store.getUnlockFailedAttemptCount());
        assertEquals(unlock.getString(R.string.failed_attempt_message_factory_reset), warning.getText().toString());
        Thread.sleep(500);
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

        unlockPin.setText("222222");
        assertTrue(unlock.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 400 && shadowOf(dpm).getWipeCalledTimes() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());

        // The session's PIN still unlocks it, and the count starts again.
        unlockPin.setText("482915");
        assertTrue(unlock.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(unlock.isFinishing());
        assertEquals(0, store.getUnlockFailedAttemptCount());

        // With the device locked on failure instead, the last allowed wrong PIN locks the screen for 2 s and wipes
        // nothing; once the time is over, the PIN entry is back and the count starts again.
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk WipeDataOnFailedAttempt 0"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk LockDeviceOnFailedAttempt 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk UnlockRetryTimeoutInMs 2000"));
        agent.get(MessageBus.class).sendMessage(Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"));
        LockdownDeviceSessionPinActivity locked = Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class,
                nextPinScreen()).setup().get();
        ShadowLooper.idleMainLooper();
        PinEntryView lockedPin = locked.findViewById(R.id.pinView);
        lockedPin.setText("111111");
        assertTrue(locked.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(locked.getString(R.string.failed_attempt_message_lock_device),
                ((TextView) locked.findViewById(R.id.tv_failed_attempt_message)).getText().toString());
        lockedPin.setText("222222");
        assertTrue(locked.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(2, store.getUnlockFailedAttemptCount());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.deviceLockedMain).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.pinMainLayout).getVisibility());
        assertTrue(store.getLockedScreenFinishTime() > 0);
        for (int i = 0; i < 400 && locked.findViewById(R.id.deviceLockedMain).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, locked.findViewById(R.id.pinMainLayout).getVisibility());
        assertEquals(0, store.getUnlockFailedAttemptCount());
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    /** The kiosk reads its state on a background dispatcher before it opens the PIN screen: wait for it. */
    private Intent nextPinScreen() throws InterruptedException {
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
        throw new AssertionError("no session PIN screen opened");
    }
}
