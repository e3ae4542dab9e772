package wifi.restrictions;

import static org.junit.Assert.assertEquals;

import android.app.admin.DevicePolicyManager;
import android.app.admin.WifiSsidPolicy;
import android.content.Context;
import android.net.wifi.WifiSsid;

import app.feature.Feature;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SSID allow list on an Android Enterprise device owner (API 33 up): with the feature
 * EnableWifiWhitelisting on, applying the Wi-Fi profiles limits the device to their SSIDs through
 * the device policy's Wi-Fi SSID policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = WifiSsidPolicyShadow.class)
public class WifiSsidWhitelistTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void appliedProfilesBecomeTheAllowedSsids() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("DeviceFeature", "EnableWifiWhitelisting"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));

        // the feature set's steps as the feature control policy walks them: the allow list is on
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        featureSet.forEach(agent.get(FeatureStateListener.class)::refreshFeature);

        agent.get(Feature.class).apply();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ServerCheckInTest.await(() -> dpm.getWifiSsidPolicy() != null);
        WifiSsidPolicy policy = dpm.getWifiSsidPolicy();
        assertEquals(WifiSsidPolicy.WIFI_SSID_POLICY_TYPE_ALLOWLIST, policy.getPolicyType());
        assertEquals(Collections.singleton(WifiSsid.fromBytes("Corp".getBytes(StandardCharsets.UTF_8))), policy.getSsids());
    }
}
