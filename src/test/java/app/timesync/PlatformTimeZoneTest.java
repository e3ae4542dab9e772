package app.timesync;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.tethering.AllTetheringRestrictionTest;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import wifi.toggle.ToggleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The time zone on a plain device whose agent is platform-signed (AndroidTimeSyncModule): apply timesync with the
 * server as the time source and time zone sync on sets the zone the server names through AlarmManager, and so does a
 * script's mobicontrol.time.setTimeZone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class PlatformTimeZoneTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersZoneAndAScriptsZoneAreSet() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Info", "TimeSyncServerType"), StorageValue.of(SyncMode.SYNC_USING_DS.toInt()));
        settings.setValue(SettingsKey.of("Info", "DepServerTimeSyncType"), StorageValue.of(TimeZoneSyncMode.SYNC_TIME_ZONE_DS.toInt()));
        settings.setValue(SettingsKey.parse("TZ.DstName"), StorageValue.of("Asia/Tokyo"));
        settings.setValue(SettingsKey.parse("TZ.StdName"), StorageValue.of("Tokyo Standard Time"));
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply timesync"));
        ServerCheckInTest.await(() -> "Asia/Tokyo".equals(TimeZone.getDefault().getID()));

        // the time host object is in the upcoming JavaScript API
        agent.get(ToggleManager.class).enableToggles("upcomingJsApiVersion");
        ScriptResult result = scripts.execute("#!/usr/bin/env js\nmobicontrol.time.setTimeZone('Europe/Lisbon')");
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        assertEquals("Europe/Lisbon", TimeZone.getDefault().getID());
    }
}
