package pelmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.admin.FactoryResetProtectionPolicy;
import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.crossprofile.CrossProfileCommandTest;
import app.policy.DeviceModel2;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.google.inject.Key;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.reporting.FeatureReportDao;
import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * apply FRP on an organisation-owned Android 11 work profile (AfwOrgOwnedProfileFrpModule, the registry's choice
 * there): the server's FRP section becomes the device's factory reset protection policy (the accounts that may
 * unlock the device after a reset), not Play services' restrictions; "Disabled" turns the protection off with no
 * accounts; "apply FRP wipe" removes the agent's policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrpPolicyShadow.class)
public class OrgOwnedProfileFrpTest {
    @Test
    public void theServersFrpSectionBecomesTheDevicesPolicy() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setOrganizationOwnedDeviceWithManagedProfile(true);
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute(
                "writeprivateprofstring FRP Count 2\n"
                        + "writeprivateprofstring FRP GoogleAccountId0 111\n"
                        + "writeprivateprofstring FRP GoogleAccountId1 222\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        FactoryResetProtectionPolicy policy = dpm.getFactoryResetProtectionPolicy(admin);
        assertTrue(policy.isFactoryResetProtectionEnabled());
        assertEquals(Set.of("111", "222"), new HashSet<>(policy.getFactoryResetProtectionAccounts()));
        List<FeatureReportDescriptor> reports = injector.getInstance(FeatureReportDao.class).getPendingBatch();
        assertEquals(ApplyResult.SUCCESS, reports.get(reports.size() - 1).getFeatureStatus());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FRP Disabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        policy = dpm.getFactoryResetProtectionPolicy(admin);
        assertFalse(policy.isFactoryResetProtectionEnabled());
        assertTrue(policy.getFactoryResetProtectionAccounts().isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("apply FRP wipe"));
        assertNull(dpm.getFactoryResetProtectionPolicy(admin));
    }
}
