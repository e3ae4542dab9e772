package commands;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import execution.Pipeline;

import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The legacy script command __setwifi applies the Wi-Fi profile stored in the "Wifi" settings
 * section through the started program's Wi-Fi feature, on the feature pipeline (an admin task:
 * the device admin is active).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyWifiCommandTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void setWifiAppliesTheStoredProfile() throws InterruptedException {
        agent.enableAdmin();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__setwifi"));

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        Pipeline pipeline = agent.get(Pipeline.class);
        for (int i = 0; i < 400 && (!pipeline.isIdle() || wifiManager.getConfiguredNetworks().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Corp\"", networks.get(0).SSID);
    }
}
