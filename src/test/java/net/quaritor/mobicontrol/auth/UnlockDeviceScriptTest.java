package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.EventLogMessage;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.ScreenUnlockActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * unlock_device on a fully managed device (Afw80UnlockDeviceCommandModule): without "-p" it fails;
 * "unlock_device -p PASSWORD" clears the device password, opens the unlock screen (which asks the
 * system to dismiss the keyguard and closes once it is gone), waits until the user is present and then sets the new password; the server's event log says the device was unlocked.
 * A password that the device's password policy refuses unlocks nothing: the command fails, and the
 * server's event log says the unlock failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class UnlockDeviceScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void unlockDeviceUnlocksThenSetsTheNewPassword() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(ScriptResult.FAILED, scripts.execute("unlock_device"));
        List<EventLogMessage> unlocks = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            EventLogMessage entry = m.getExtras().getObject("message");
            if (String.valueOf(entry.getText()).startsWith("Device unlock")) {
                unlocks.add(entry);
            }
        });

        CompletableFuture<ScriptResult> run = CompletableFuture.supplyAsync(() -> scripts.execute("unlock_device -p 1234abcd"));
        Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(agent.application()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(ScreenUnlockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", shadowOf(dpm).getLastSetPassword());
        // The screen, over the locked keyguard, asks the system to dismiss it and closes once it is gone.
        KeyguardManager keyguard = agent.application().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setKeyguardLocked(true);
        ScreenUnlockActivity screen = Robolectric.buildActivity(ScreenUnlockActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
        shadowOf(keyguard).setKeyguardLocked(false);
        assertTrue(screen.isFinishing());

        // The user unlocks: the system's USER_PRESENT broadcast reaches the bus (BroadcastService).
        agent.get(MessageBus.class).sendMessage("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT");
        for (int i = 0; i < 400 && !run.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(ScriptResult.OK, run.get(1, TimeUnit.SECONDS));
        assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());
        for (int i = 0; i < 400 && unlocks.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Device unlocked", unlocks.get(0).getText());
        assertEquals(LogLevel.INFO, unlocks.get(0).getLogLevel());
    }

    @Test
    public void aPasswordThePolicyRefusesUnlocksNothing() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        // a numeric password of at least 6 digits
        settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("2"));
        settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("6"));
        assertEquals(ScriptResult.OK, scripts.execute("apply auth"));
        agent.awaitPipeline();
        List<EventLogMessage> unlocks = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            EventLogMessage entry = m.getExtras().getObject("message");
            if (String.valueOf(entry.getText()).startsWith("Device unlock")) {
                unlocks.add(entry);
            }
        });

        // (a password taken would wait for the user at the unlock screen)
        assertEquals(ScriptResult.FAILED, CompletableFuture.supplyAsync(() -> scripts.execute("unlock_device -p 1234")).get(20, TimeUnit.SECONDS));
        ServerCheckInTest.await(() -> !unlocks.isEmpty());
        assertEquals("Device unlock failed", unlocks.get(0).getText());
        assertEquals(LogLevel.ERROR, unlocks.get(0).getLogLevel());
        assertNotEquals("1234", shadowOf(dpm).getLastSetPassword());
        assertNotEquals("", shadowOf(dpm).getLastSetPassword());
        ShadowLooper.idleMainLooper();
        for (Intent started = shadowOf(agent.application()).getNextStartedActivity(); started != null;
                started = shadowOf(agent.application()).getNextStartedActivity()) {
            assertNotEquals(ScreenUnlockActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
