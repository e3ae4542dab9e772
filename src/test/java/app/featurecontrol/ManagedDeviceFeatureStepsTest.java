package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.UserManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The airplane mode, Wi-Fi management, factory reset, roaming sync, cellular data, persistent GPS, input method and support message keys of the DeviceFeature
 * section on a fully managed device (Android 15): the steps that the started program's "airplane",
 * "wifi-management-feature", "disable-factory-reset" and "disable-roaming-sync-feature" modules add
 * to the feature set bring the
 * device to what the section says, walked as FeatureControlPolicy walks the set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = ConfiguredNetworksLockdownShadow.class)
public class ManagedDeviceFeatureStepsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void apply(String script) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
    }

    private UserManager users() {
        return (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
    }

    @Test
    public void disableAirplaneModeIsTheUserRestriction() {
        apply("writeprivateprofstring DeviceFeature DisableAirplaneMode 1");
        assertTrue(users().hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));

        apply("writeprivateprofstring DeviceFeature DisableAirplaneMode 0");
        assertFalse(users().hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));
    }

    @Test
    public void disableFactoryResetIsTheUserRestriction() {
        apply("writeprivateprofstring DeviceFeature DisableFactoryReset 1");
        assertTrue(users().hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));

        apply("writeprivateprofstring DeviceFeature DisableFactoryReset 0");
        assertFalse(users().hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
    }

    /** The auto-sync roaming policy turns the device's auto-sync off, and on again once lifted. */
    @Test
    public void disableRoamingSyncingTurnsAutoSyncOff() {
        ContentResolver.setMasterSyncAutomatically(true);
        apply("writeprivateprofstring DeviceFeature DisableRoamingSyncing 1");
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        apply("writeprivateprofstring DeviceFeature DisableRoamingSyncing 0");
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    /** On a Samsung device owner the key is Knox's roaming sync setting instead. */
    @Test
    public void disableRoamingSyncingOnSamsungIsKnoxsRoamingSync() {
        ShadowBuild.setManufacturer("samsung");
        RoamingPolicy knox = agent.get(RoamingPolicy.class);
        apply("writeprivateprofstring DeviceFeature DisableRoamingSyncing 1");
        assertFalse(knox.isRoamingSyncEnabled());

        apply("writeprivateprofstring DeviceFeature DisableRoamingSyncing 0");
        assertTrue(knox.isRoamingSyncEnabled());
    }

    /** On a Samsung device owner, DisableCellularData is Knox's cellular data restriction. */
    @Test
    public void disableCellularDataOnSamsungIsKnoxsRestriction() {
        ShadowBuild.setManufacturer("samsung");
        RestrictionPolicy knox = agent.get(RestrictionPolicy.class);
        apply("writeprivateprofstring DeviceFeature DisableCellularData 1");
        assertFalse(knox.isCellularDataAllowed());

        apply("writeprivateprofstring DeviceFeature DisableCellularData 0");
        assertTrue(knox.isCellularDataAllowed());
    }

    /** On a Samsung device owner, DisableMicrophone is Knox's microphone state, set and lifted whatever Bluetooth's is. */
    @Test
    public void disableMicrophoneOnSamsungIsKnoxsMicrophoneState() {
        ShadowBuild.setManufacturer("samsung");
        RestrictionPolicy knox = agent.get(RestrictionPolicy.class);
        apply("writeprivateprofstring DeviceFeature DisableMicrophone 1");
        assertFalse(knox.isMicrophoneEnabled(false));

        apply("writeprivateprofstring DeviceFeature DisableMicrophone 0");
        assertTrue(knox.isMicrophoneEnabled(false));
    }

    /** On a Samsung device owner, RalriLin (persistent GPS) turns GPS on and locks its state; lifted, GPS may be changed again and is left on. */
    @Test
    public void ralriLinOnSamsungKeepsGpsOn() {
        ShadowBuild.setManufacturer("samsung");
        LocationPolicy knox = agent.get(LocationPolicy.class);
        apply("writeprivateprofstring DeviceFeature RalriLin 1");
        assertTrue(knox.isGPSOn());
        assertFalse(knox.isGPSStateChangeAllowed());

        apply("writeprivateprofstring DeviceFeature RalriLin 0");
        assertTrue(knox.isGPSStateChangeAllowed());
        assertTrue(knox.isGPSOn());
    }

    /**
     * DisableThirdPartyInputMethods: the device policy permits only the agent and the input methods enabled when
     * it is applied; lifted, every input method is permitted again (no list).
     */
    @Test
    public void disableThirdPartyInputMethodsPermitsTheEnabledOnesOnly() {
        shadowOf(agent.application().getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("com.example.keyboard", "com.example.keyboard.Ime", "Keyboard", null)));
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        apply("writeprivateprofstring DeviceFeature DisableThirdPartyInputMethods 1");
        assertEquals(Arrays.asList(agent.application().getPackageName(), "com.example.keyboard"),
                dpm.getPermittedInputMethods(admin));

        apply("writeprivateprofstring DeviceFeature DisableThirdPartyInputMethods 0");
        assertNull(dpm.getPermittedInputMethods(admin));
    }

    /**
     * The short and long support messages ("restriction-message") are the device policy's: the short one is the
     * agent's own text until the section gives one; a "base64:" value is decoded.
     */
    @Test
    public void restrictionMessagesAreTheSupportMessages() {
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        apply("writeprivateprofstring DeviceFeature DisableAirplaneMode 0");
        assertEquals("Restricted by your administrator", dpm.getShortSupportMessage(admin).toString());

        apply("writeprivateprofstring DeviceFeature ShortRestrictionMessage base64:"
                + Base64.encodeToString("Ask IT".getBytes(), Base64.NO_WRAP));
        apply("writeprivateprofstring DeviceFeature LongRestrictionMessage Call_the_help_desk");
        assertEquals("Ask IT", dpm.getShortSupportMessage(admin).toString());
        assertEquals("Call_the_help_desk", dpm.getLongSupportMessage(admin).toString());
    }

    /**
     * 1 (none): no Wi-Fi configuration by the user; 2 (restricted): the user may configure Wi-Fi
     * but not change the device owner's networks; 0 (allowed): neither.
     */
    @Test
    public void wifiManagementLevelsAreTheRestrictionAndTheNetworksLockdown() throws Exception {
        apply("writeprivateprofstring DeviceFeature DisableWifiManagement 1");
        assertTrue(users().hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));
        assertEquals(0, lockdown());

        apply("writeprivateprofstring DeviceFeature DisableWifiManagement 2");
        assertFalse(users().hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));
        assertEquals(1, lockdown());

        apply("writeprivateprofstring DeviceFeature DisableWifiManagement 0");
        assertFalse(users().hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));
        assertEquals(0, lockdown());
    }

    /**
     * MinimumWifiSecurityLevel ("wifi-security-feature"): with Wi-Fi on, a profile below the level is disabled (on the
     * step's own thread) and the user is told why, one that meets it is left alone; lifted, the profile is enabled again.
     */
    @Test
    public void minimumWifiSecurityDisablesTheWeakerProfiles() throws Exception {
        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "\"Cafe\"";
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        WifiConfiguration wpa = new WifiConfiguration();
        wpa.SSID = "\"Corp\"";
        wpa.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int openId = wifi.addNetwork(open);
        int wpaId = wifi.addNetwork(wpa);
        wifi.enableNetwork(openId, false);
        wifi.enableNetwork(wpaId, false);
        TimedValueCache toast = agent.get(TimedValueCache.class);

        apply("writeprivateprofstring DeviceFeature MinimumWifiSecurityLevel 2");
        ServerCheckInTest.await(() -> !shadowOf(wifi).isNetworkEnabled(openId) && !toast.getValue().isEmpty());
        assertTrue(shadowOf(wifi).isNetworkEnabled(wpaId));
        assertEquals("This Wi-Fi network is below the minimum security level set by your administrator", toast.getValue());

        apply("writeprivateprofstring DeviceFeature MinimumWifiSecurityLevel 0");
        ServerCheckInTest.await(() -> shadowOf(wifi).isNetworkEnabled(openId));
        assertTrue(shadowOf(wifi).isNetworkEnabled(wpaId));
    }

    private int lockdown() throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(agent.application().getContentResolver(), "wifi_device_owner_configs_lockdown");
    }
}
