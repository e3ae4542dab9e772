package app.timesync;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobiscan.provisioning.RawProvisioningTest.DeviceTimeShadow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cached time on an Android Enterprise device owner (TimeSyncAndroid11Module): with the time cache on, the next
 * start (post_startup, CachedTimeRestorer) sets a clock that lags the cached time by more than the allowed offset (a
 * day when the server names none) to the cached time, through the device policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = DeviceTimeShadow.class)
public class CachedTimeRestoreTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theNextStartSetsALaggingClockToTheCachedTime() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        long cached = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(25);
        settings.setValue(SettingsKey.of("TimeCache", "CachingEnabled"), StorageValue.of(true));
        settings.setValue(SettingsKey.of("TimeCache", "LastCachedTime"), StorageValue.of(cached));

        DeviceTimeShadow.time = -1;
        agent.restart();
        agent.injector();
        // post_startup reaches the restorer on the message bus's thread
        for (int i = 0; i < 400 && DeviceTimeShadow.time == -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(cached, DeviceTimeShadow.time);
    }
}
