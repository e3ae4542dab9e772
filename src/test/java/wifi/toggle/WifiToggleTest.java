package wifi.toggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import agent.storage.DeviceStorageFactory;
import agent.storage.ProvisioningStateStore.ProvisioningState;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.ProvisioningHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Toggles from Wi-Fi: a network named "toggle NAME" configured on the device switches toggle NAME on.
 * The first start reads the Wi-Fi toggles, stores them and ends the process to load them; the next
 * process runs with the toggle on and, the stored set being unchanged, does not end again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WifiToggleTest.ToggleNetworkApplication.class)
public class WifiToggleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aToggleNetworkSwitchesTheToggleOnAfterTheRestart() {
        agent.injector();
        assertEquals(1, ToggleNetworkApplication.exits);
        assertTrue(ToggleManager.isToggleEnabled("beta"));

        agent.restart();
        agent.injector();
        assertEquals(1, ToggleNetworkApplication.exits);
        assertTrue(ToggleManager.isToggleEnabled("beta"));
        assertFalse(ToggleManager.isToggleEnabled("toggle"));
    }

    /**
     * "apply toggle" restarts the agent when the server's toggles changed since the stored set, and only then; not
     * while Android's setup holds the device in the admin policy compliance window.
     */
    @Test
    public void applyToggleRestartsOnlyWhenTheTogglesChanged() {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(1, ToggleNetworkApplication.exits);
        assertEquals(ScriptResult.OK, scripts.execute("apply toggle"));
        assertEquals(1, ToggleNetworkApplication.exits);

        // the server's toggle section turns toggle gamma on
        agent.get(SettingsStorage.class).setValue(SettingsKey.of(ToggleSettings.TOGGLE_KEY, "gamma"), StorageValue.of(true));
        assertEquals(ScriptResult.OK, scripts.execute("apply toggle"));
        assertEquals(2, ToggleNetworkApplication.exits);
        assertEquals(ScriptResult.OK, scripts.execute("apply toggle"));
        assertEquals(2, ToggleNetworkApplication.exits);

        // in Android's setup, in the admin policy compliance window (the device not provisioned yet), the restart waits
        ContentResolver resolver = agent.application().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        // Android reads this Secure key from Global (moved there); Robolectric keeps the two tables apart.
        Settings.Secure.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        ProvisioningHelper.setProvisioningState(agent.application(), ProvisioningState.IN_ADMIN_COMPLIANCE_WINDOW);
        agent.get(SettingsStorage.class).setValue(SettingsKey.of(ToggleSettings.TOGGLE_KEY, "delta"), StorageValue.of(true));
        assertEquals(ScriptResult.OK, scripts.execute("apply toggle"));
        assertEquals(2, ToggleNetworkApplication.exits);
    }

    /**
     * The agent's application on a device with the network "toggle beta"; ending the process, which
     * Robolectric's JVM cannot do, is counted instead.
     */
    public static class ToggleNetworkApplication extends EnterpriseApplication {
        static int exits;

        @Override
        public void onCreate() {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifi.getConfiguredNetworks().isEmpty()) {
                exits = 0;
                WifiConfiguration network = new WifiConfiguration();
                network.SSID = "\"toggle beta\"";
                wifi.addNetwork(network);
            }
            super.onCreate();
        }

        @Override
        protected ToggleManager createToggleRouter() {
            ToggleManager manager = new ToggleManager(new ToggleSourceImpl(
                    new ToggleStorage(new DeviceStorageFactory(this)), new WifiToggleReader(this))) {
                @Override
                public void exitProcess() {
                    exits++;
                }
            };
            ToggleManager.setInstance(manager);
            return manager;
        }
    }
}
