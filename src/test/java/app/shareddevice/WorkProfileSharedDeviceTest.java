package app.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.crossprofile.CrossProfileCommandTest;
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
 * The shared device session PIN on an Android 11 work profile (AfwManagedProfileSharedDeviceModule, the registry's
 * choice there): "apply SharedDevice pinlen 6" keeps the work profile's password policy aside and sets a numeric one
 * of the PIN's length on the profile; "apply SharedDevice wipe" puts the kept one back. The server's "__setauth"
 * applies the profile's policy again while its keys (WPW...) are stored, and wipes it once no keys are left.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileSharedDeviceTest {
    @Test
    public void theSessionPinPolicyIsTheWorkProfilesOwn() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setActiveAdmin(admin);
        ScriptService scripts = injector.getInstance(ScriptService.class);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "WPWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "WPWML"), StorageValue.of("8"));
        assertEquals(ScriptResult.OK, scripts.execute("apply auth"));
        awaitPipeline(injector.getInstance(Pipeline.class));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(8, dpm.getPasswordMinimumLength(admin));

        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice pinlen 6"));
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));

        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice wipe"));
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(8, dpm.getPasswordMinimumLength(admin));

        // the server's "__setauth" (Afw70ManagedProfileSetAuthCommand): the profile's keys alone are a policy, applied again
        settings.setValue(SettingsKey.of("Auth", "WPWML"), StorageValue.of("10"));
        assertEquals(ScriptResult.OK, scripts.execute("__setauth"));
        awaitPipeline(injector.getInstance(Pipeline.class));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(10, dpm.getPasswordMinimumLength(admin));
        // with neither the device's nor the profile's keys the policy is wiped
        settings.deleteValue(SettingsKey.of("Auth", "WPWQ"));
        settings.deleteValue(SettingsKey.of("Auth", "WPWML"));
        assertEquals(ScriptResult.OK, scripts.execute("__setauth"));
        awaitPipeline(injector.getInstance(Pipeline.class));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getPasswordMinimumLength(admin));
    }

    private static void awaitPipeline(Pipeline pipeline) throws InterruptedException {
        for (int i = 0; i < 400 && !pipeline.isIdle(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(true, pipeline.isIdle());
    }
}
