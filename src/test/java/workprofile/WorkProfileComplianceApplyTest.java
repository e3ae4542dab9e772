package workprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.crossprofile.CrossProfileCommandTest;
import app.policy.DeviceModel2;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Injector;
import com.google.inject.Key;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply WorkProfileCompliance" on an organisation-owned Android 11 work profile (WorkProfileComplianceModule, the
 * registry's choice there): the server's MaximumTimeOff (seconds) becomes the longest time the user may keep the
 * work profile off; "apply WorkProfileCompliance wipe" lifts the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileComplianceApplyTest {
    @Test
    public void theMaximumTimeOffReachesTheWorkProfile() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setOrganizationOwnedDeviceWithManagedProfile(true);
        ScriptService scripts = injector.getInstance(ScriptService.class);
        Pipeline pipeline = injector.getInstance(Pipeline.class);
        injector.getInstance(SettingsStorage.class)
                .setValue(SettingsKey.of("WorkProfileCompliance", "MaximumTimeOff"), StorageValue.of("259200"));

        assertEquals(ScriptResult.OK, scripts.execute("apply WorkProfileCompliance"));
        awaitTimeOff(dpm, admin, pipeline, 259_200_000L);

        assertEquals(ScriptResult.OK, scripts.execute("apply WorkProfileCompliance wipe"));
        awaitTimeOff(dpm, admin, pipeline, 0L);
    }

    private static void awaitTimeOff(DevicePolicyManager dpm, ComponentName admin, Pipeline pipeline, long expected)
            throws InterruptedException {
        for (int i = 0; i < 400 && (!pipeline.isIdle() || dpm.getManagedProfileMaximumTimeOff(admin) != expected); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(expected, dpm.getManagedProfileMaximumTimeOff(admin));
    }
}
