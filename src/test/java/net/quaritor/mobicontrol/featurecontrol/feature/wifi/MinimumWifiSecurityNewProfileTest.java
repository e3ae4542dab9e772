package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.List;

import app.feature.Feature;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.featurecontrol.TimedValueCache;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MinimumWifiSecurityLevel on the device owner, for a profile that arrives after the level: the
 * server's open Wi-Fi profile, applied by the started program's Wi-Fi feature, is reported as
 * added ("wifi.settings_changed"), and the minimum security step disables it and tells the user why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class MinimumWifiSecurityNewProfileTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anOpenProfileAddedUnderTheLevelIsDisabled() throws Exception {
        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        TimedValueCache toast = agent.get(TimedValueCache.class);

        // the level, walked once as FeatureControlPolicy walks its feature set
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("writeprivateprofstring DeviceFeature MinimumWifiSecurityLevel 2"));
        agent.injector().getInstance(Key.get(new TypeLiteral<java.util.Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(agent.get(FeatureStateListener.class)::refreshFeature);

        // the server's Wi-Fi section: one open profile
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Cafe"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(0));
        agent.get(Feature.class).apply();

        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        int cafe = networks.get(0).networkId;
        String told = "This Wi-Fi network is below the minimum security level set by your administrator";
        ServerCheckInTest.await(() -> !shadowOf(wifi).isNetworkEnabled(cafe) && told.equals(toast.getValue()));
    }
}
