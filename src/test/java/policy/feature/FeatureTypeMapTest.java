package policy.feature;

import static org.junit.Assert.assertEquals;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The apply section and the server's payload code of each feature type, as the started program
 * chooses them for the device: the legacy agent's names and codes on a plain device, the Android
 * Enterprise ones on a device owner; a type that the agent does not handle has neither.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureTypeMapTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aPlainDeviceReappliesPayloadsAsTheLegacyAgent() {
        PayloadRegistry payloads = agent.get(PayloadRegistry.class);

        assertEquals("apply auth", payloads.getPayloadName(FeatureType.AUTHENTICATION));
        assertEquals("__configureexchange", payloads.getPayloadName(FeatureType.EXCHANGE));
        assertEquals(403, payloads.getPayloadCode(FeatureType.DEVICE_FEATURE_CONTROL));
        // The Android Enterprise payloads are unknown here.
        assertEquals("", payloads.getPayloadName(FeatureType.FACTORY_RESET_PROTECTION));
        assertEquals(0, payloads.getPayloadCode(FeatureType.FACTORY_RESET_PROTECTION));
    }

    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void aDeviceOwnerReappliesTheAndroidEnterprisePayloads() {
        PayloadRegistry payloads = agent.get(PayloadRegistry.class);

        assertEquals("apply auth", payloads.getPayloadName(FeatureType.AUTHENTICATION));
        assertEquals("apply eas", payloads.getPayloadName(FeatureType.EXCHANGE));
        assertEquals("apply FRP", payloads.getPayloadName(FeatureType.FACTORY_RESET_PROTECTION));
        assertEquals(456, payloads.getPayloadCode(FeatureType.FACTORY_RESET_PROTECTION));
        assertEquals(440, payloads.getPayloadCode(FeatureType.DEVICE_FEATURE_CONTROL));
        assertEquals(445, payloads.getPayloadCode(FeatureType.VPN));
    }
}
