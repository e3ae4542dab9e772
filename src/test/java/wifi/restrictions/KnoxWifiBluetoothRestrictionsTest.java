package wifi.restrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * Feature control on a Samsung device owner: the DeviceFeature section's Wi-Fi credential prompt and
 * Bluetooth keys become Knox's Wi-Fi and Bluetooth policies, through the steps that the started
 * program's "disable-wifi-credentials-prompt" and Bluetooth restriction modules add to the feature
 * set, walked as FeatureControlPolicy walks it ("apply featurecontrol" itself waits, see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class KnoxWifiBluetoothRestrictionsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void apply(String value) {
        String script = "";
        for (String key : new String[] {"DisableWifiPromptForCredentials", "DisableBTPairing", "DisableBTDataTransfer",
                "DisableBTDesktopConnectivity", "DisableBTDiscoverable"}) {
            script += "writeprivateprofstring DeviceFeature " + key + " " + value + "\n";
        }
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
    }

    @Test
    public void theWifiPromptAndBluetoothKeysAreKnoxsPolicies() {
        ShadowBuild.setManufacturer("samsung");
        WifiPolicy wifi = agent.get(WifiPolicy.class);
        BluetoothPolicy bluetooth = agent.get(BluetoothPolicy.class);

        apply("1");
        assertFalse(wifi.getPromptCredentialsEnabled());
        assertFalse(bluetooth.isPairingEnabled());
        assertFalse(bluetooth.getAllowBluetoothDataTransfer());
        assertFalse(bluetooth.isDesktopConnectivityEnabled());
        assertFalse(bluetooth.isDiscoverableEnabled());

        apply("0");
        assertTrue(wifi.getPromptCredentialsEnabled());
        assertTrue(bluetooth.isPairingEnabled());
        assertTrue(bluetooth.getAllowBluetoothDataTransfer());
        assertTrue(bluetooth.isDesktopConnectivityEnabled());
        // discoverable again; DisableBTLimitedDiscoverableMode, not given, counts as 1: Knox's limited mode off
        assertTrue(bluetooth.isDiscoverableEnabled());
        assertFalse(bluetooth.isLimitedDiscoverableEnabled());
    }
}
