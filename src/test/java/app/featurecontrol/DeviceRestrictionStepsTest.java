package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.UserManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.script.ScriptResult;
import app.script.ScriptService;
import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Feature control on a fully managed device: the server writes the DeviceFeature section, and
 * each step of the feature set (the set that "apply featurecontrol" walks) brings its device
 * setting to what the section says. The apply keyword and the feature control policy wait for the
 * admin mode manager, so the test walks the started program's feature set as the policy does,
 * through its FeatureStateListener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = AdminUserRestrictionsShadow.class)
public class DeviceRestrictionStepsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDeviceFeatureSectionBecomesTheDeviceSettings() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAppManagement 1\n"
                + "writeprivateprofstring DeviceFeature DisableBluetooth 1"));
        featureSet.forEach(features::refreshFeature);
        // the user restriction through the device owner's policy manager; the adapter switched off
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_APPS_CONTROL));
        assertFalse(bluetooth.isEnabled());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAppManagement 0\n"
                + "writeprivateprofstring DeviceFeature DisableBluetooth 2"));
        featureSet.forEach(features::refreshFeature);
        // the restriction lifted; Bluetooth's 2 is "on" (1 off, 0 not imposed: left as it is)
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_APPS_CONTROL));
        assertTrue(bluetooth.isEnabled());
    }

    /**
     * Every restriction type the features name is a user restriction of the platform: the device
     * owner's controller sets it and reads it back, and clears it again.
     */
    @Test
    public void everyRestrictionTypeIsAPlatformUserRestriction() throws FeatureControlException {
        RestrictionController controller = agent.get(RestrictionController.class);
        for (RestrictionType type : RestrictionType.values()) {
            controller.enable(type);
            assertTrue(type.name(), controller.isEnabled(type));
            controller.disable(type);
            assertFalse(type.name(), controller.isEnabled(type));
        }
    }
}
