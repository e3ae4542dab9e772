package device.restriction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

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
 * The Knox steps of the DeviceFeature section on a Samsung device owner (messaging, multi-window, S Voice, home key,
 * edge screen, OS upgrade and firmware recovery, USB media player, USB and Wi-Fi tethering, factory reset, mock
 * locations, the side key settings screen): each key set to 1 puts
 * its Knox policy in force, set to 0 lifts it, the feature set walked as FeatureControlPolicy walks it. DisableKies
 * alone also takes the USB media player away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class KnoxRestrictionStepsTest {
    private static final String[] KEYS = {
        "DisableOutgoingSms", "DisableIncomingSms", "DisableOutgoingMms", "DisableIncomingMms", "DisableMultiWindow",
        "DisableVoiceDialer", "DisableHomeKey", "DisableEdgeScreen", "BlockOsUpgrade", "DisableUsbMediaPlayer",
        "DisableUSBTethering", "DisableWifiTethering", "DisableFactoryReset", "DisableMockLocations", "DisableSideKeySettings"};

    private static final ComponentName SIDE_KEY_SETTINGS =
            new ComponentName("com.android.settings", "com.android.settings.Settings$FunctionKeySettingsActivity");

    @Rule
    public final AgentStart agent = new AgentStart();

    private void applyAll(String value) {
        StringBuilder script = new StringBuilder();
        for (String key : KEYS) {
            script.append("writeprivateprofstring DeviceFeature ").append(key).append(' ').append(value).append('\n');
        }
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script.toString()));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
    }

    @Test
    public void eachKeyIsItsKnoxPolicy() {
        ShadowBuild.setManufacturer("samsung");
        PhoneRestrictionPolicy phone = agent.get(PhoneRestrictionPolicy.class);
        RestrictionPolicy restrictions = agent.get(RestrictionPolicy.class);
        KioskMode kiosk = agent.get(KioskMode.class);
        ApplicationPolicy applications = agent.get(ApplicationPolicy.class);

        applyAll("1");
        assertFalse(phone.isOutgoingSmsAllowed());
        assertFalse(phone.isIncomingSmsAllowed());
        assertFalse(phone.isOutgoingMmsAllowed());
        assertFalse(phone.isIncomingMmsAllowed());
        assertFalse(kiosk.isMultiWindowModeAllowed());
        assertFalse(restrictions.isSVoiceAllowed());
        assertFalse(restrictions.isHomeKeyEnabled());
        assertTrue(kiosk.getBlockedEdgeScreen() > 0);
        assertFalse(restrictions.isOTAUpgradeAllowed());
        assertFalse(restrictions.isFirmwareRecoveryAllowed(false));
        assertFalse(restrictions.isUsbMediaPlayerAvailable(false));
        assertFalse(restrictions.isUsbTetheringEnabled());
        assertFalse(restrictions.isWifiTetheringEnabled());
        assertFalse(restrictions.isFactoryResetAllowed());
        assertFalse(restrictions.isMockLocationEnabled());
        assertFalse(applications.getApplicationComponentState(SIDE_KEY_SETTINGS));

        applyAll("0");
        assertTrue(phone.isOutgoingSmsAllowed());
        assertTrue(phone.isIncomingSmsAllowed());
        assertTrue(phone.isOutgoingMmsAllowed());
        assertTrue(phone.isIncomingMmsAllowed());
        assertTrue(kiosk.isMultiWindowModeAllowed());
        assertTrue(restrictions.isSVoiceAllowed());
        assertTrue(restrictions.isHomeKeyEnabled());
        assertEquals(0, kiosk.getBlockedEdgeScreen());
        assertTrue(restrictions.isOTAUpgradeAllowed());
        assertTrue(restrictions.isFirmwareRecoveryAllowed(false));
        assertTrue(restrictions.isUsbMediaPlayerAvailable(false));
        assertTrue(restrictions.isUsbTetheringEnabled());
        assertTrue(restrictions.isWifiTetheringEnabled());
        assertTrue(restrictions.isFactoryResetAllowed());
        assertTrue(restrictions.isMockLocationEnabled());
        assertTrue(applications.getApplicationComponentState(SIDE_KEY_SETTINGS));

        // Kies (Samsung's desktop sync) goes over the USB media player: either key takes it away.
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableKies 1"));
        applyAll("0");
        assertFalse(restrictions.isUsbMediaPlayerAvailable(false));
    }
}
