package app.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.DateUtils2;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * apply timesync on an Android Enterprise device owner (API 30+: TimeSyncAndroid11Module): with the
 * server as the time source and time zone sync on, the zone the server names goes to the device
 * through the device policy manager (a UTC offset in its display name wins over its id; an offset
 * that is no listed zone becomes a listed zone of that offset), and the
 * server's time zone values are dropped once applied. The server's time (its file time, with the
 * server as the time source) is what the clock is set to and what is cached for the next start; a
 * configuration that names no time leaves both as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class TimeSyncApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersTimeZoneIsSetThroughDevicePolicy() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Info", "TimeSyncServerType"), StorageValue.of(SyncMode.SYNC_USING_DS.toInt()));
        settings.setValue(SettingsKey.of("Info", "DepServerTimeSyncType"), StorageValue.of(TimeZoneSyncMode.SYNC_TIME_ZONE_DS.toInt()));
        settings.setValue(SettingsKey.parse("TZ.DstName"), StorageValue.of("Asia/Kolkata"));
        settings.setValue(SettingsKey.parse("TZ.StdName"), StorageValue.of("(UTC+05:45) Kathmandu"));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply timesync"));
        waitForPipeline(settings);

        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // GMT+05:45 is no zone id of the device's list: a listed zone of that offset without DST is set
        java.util.TimeZone set = java.util.TimeZone.getTimeZone(shadowOf(dpm).getTimeZone());
        assertEquals((5 * 60 + 45) * 60 * 1000, set.getRawOffset());
        assertFalse(set.useDaylightTime());
        assertFalse(shadowOf(dpm).getTimeZone().startsWith("GMT"));
        assertFalse(settings.getValue(SettingsKey.of("Info", "TimeSyncServerType")).asString().isPresent());
    }

    @Test
    public void theServersTimeIsTakenOnlyWhenTheServerGivesIt() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        TimeCacheStorage cache = agent.get(TimeCacheStorage.class);
        long serverTime = 1_800_000_000_000L;
        settings.setValue(SettingsKey.of("Info", "TimeSyncServerType"), StorageValue.of(SyncMode.SYNC_USING_DS.toInt()));
        settings.setValue(SettingsKey.of("Device", "SyncTimer"), StorageValue.of(DateUtils2.toFileTime(serverTime)));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply timesync"));
        waitForPipeline(settings);
        assertEquals(serverTime, cache.getCachedTime());

        // the next configuration names no time: nothing is set or cached
        settings.setValue(SettingsKey.of("Info", "TimeSyncServerType"), StorageValue.of(SyncMode.SYNC_USING_DS.toInt()));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply timesync"));
        waitForPipeline(settings);
        assertEquals(serverTime, cache.getCachedTime());
    }

    private static void waitForPipeline(SettingsStorage settings) throws InterruptedException {
        for (int i = 0; i < 400 && settings.getValue(SettingsKey.of("Info", "TimeSyncServerType")).asString().isPresent(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
