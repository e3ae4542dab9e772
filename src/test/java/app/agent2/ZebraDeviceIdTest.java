package app.agent2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agent.storage.ZebraPersistentStorageTest;

import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A Zebra MX 3.2.1 device's hardware module (HardwareModule; the registry's modules for that device, as
 * the agent's provider builds them): the device id the agent reports is the system's persist.sys.uuid,
 * kept once read; its battery is read through BatteryInfo2.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraDeviceIdTest {
    @Test
    public void theZebraDeviceIdIsTheSystemUuid() {
        ShadowSystemProperties.override("persist.sys.uuid", "3f2a9c1e-zebra");
        Injector injector = ZebraPersistentStorageTest.zebraInjector();
        PhoneIdentifiers identifiers = injector.getInstance(PhoneIdentifiers.class);
        assertEquals("3f2a9c1e-zebra", identifiers.getDeviceId());
        ShadowSystemProperties.override("persist.sys.uuid", "other");
        assertEquals("3f2a9c1e-zebra", injector.getInstance(PhoneIdentifiers.class).getDeviceId());
        assertTrue(injector.getInstance(BatteryInfo.class) instanceof BatteryInfo2);
    }
}
