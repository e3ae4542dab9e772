package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import device.snapshot.SnapshotStream;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device snapshot's inactivity time ("TordaRiaTime", BaseDeviceModule's TordaRiaMonitor): the screen going
 * off, as Android's broadcast reaches the bus through BroadcastService, starts the count; the screen coming on
 * clears it, and the server hears 0 while the screen is on.
 */
@RunWith(RobolectricTestRunner.class)
public class InactivityTimeSnapshotTest {
    private static final SettingsKey SCREEN_OFF_AT = SettingsKey.of("TordaRiaTracker", "LastScreenOffTime");

    @Rule
    public final AgentStart agent = new AgentStart();

    private long inactivityTime() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        return snapshot.getItems().getLong("TordaRiaTime", -1);
    }

    private void screen(boolean on, String action) {
        Context context = agent.application();
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        // the platform runs the work that the control service's screen receiver queued
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, new Intent(action));
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
    }

    @Test
    public void theSnapshotCountsTheTimeSinceTheScreenWentOff() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        screen(false, Intent.ACTION_SCREEN_OFF);
        ServerCheckInTest.await(() -> settings.getValue(SCREEN_OFF_AT).isPresent());
        long offAt = settings.getValue(SCREEN_OFF_AT).asLong().or(-1L);
        long least = System.currentTimeMillis() - offAt;
        long time = inactivityTime();
        assertTrue(time >= least && time <= System.currentTimeMillis() - offAt);

        screen(true, Intent.ACTION_SCREEN_ON);
        ServerCheckInTest.await(() -> !settings.getValue(SCREEN_OFF_AT).isPresent());
        assertFalse(settings.getValue(SCREEN_OFF_AT).isPresent());
        assertEquals(0L, inactivityTime());
    }
}
