package app.agent2;

import static org.junit.Assert.assertEquals;

import app.broadcast.ZebraBatterySwapTest;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A Zebra device owner's hardware module (the MX framework installed: HardwareModule): the device id the agent
 * reports is the system's persist.sys.uuid, kept once read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZebraBatterySwapTest.ZebraDeviceOwner.class)
public class ZebraDeviceIdTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theZebraDeviceIdIsTheSystemUuid() {
        ShadowSystemProperties.override("persist.sys.uuid", "3f2a9c1e-zebra");
        PhoneIdentifiers identifiers = agent.get(PhoneIdentifiers.class);
        assertEquals("3f2a9c1e-zebra", identifiers.getDeviceId());
        ShadowSystemProperties.override("persist.sys.uuid", "other");
        assertEquals("3f2a9c1e-zebra", agent.get(PhoneIdentifiers.class).getDeviceId());
    }
}
