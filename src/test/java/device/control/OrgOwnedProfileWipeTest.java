package device.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.crossprofile.CrossProfileCommandTest;
import app.policy.DeviceModel2;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Injector;
import com.google.inject.Key;

import net.quaritor.mobicontrol.admin.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The server's wipe on an organisation-owned Android 11 work profile (the registry's choice there): "reset /w" wipes the
 * work profile, with the server's wipe message (base64) as the reason the user is shown; "reset /w /f" (force factory
 * reset) wipes the whole device through the parent profile's policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WipeFlagsShadow.class)
public class OrgOwnedProfileWipeTest {
    @Test
    public void theForceSwitchWipesTheDeviceAndTheOtherTheWorkProfile() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setOrganizationOwnedDeviceWithManagedProfile(true);
        WipeFlagsShadow profile = Shadow.extract(dpm);
        WipeFlagsShadow device = Shadow.extract(dpm.getParentProfileInstance(admin));
        String message = "Your work profile was removed";
        injector.getInstance(SettingsStorage.class).setValue(SettingsKey.of("DeviceFeature", "WorkProfileWipeMessage"),
                StorageValue.of("base64:" + Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK_NEEDS_RESTART, scripts.execute("reset /w -delay 0"));
        awaitWipe(profile);
        assertEquals(0, profile.wipeFlags);
        assertEquals(message, profile.wipeReason);
        assertEquals(-1, device.wipeFlags);

        assertEquals(ScriptResult.OK_NEEDS_RESTART, scripts.execute("reset /w /f -delay 0"));
        awaitWipe(device);
        assertEquals(DevicePolicyManager.WIPE_EXTERNAL_STORAGE, device.wipeFlags);
    }

    /** The wipe runs on the scheduled executor, then on the pipeline: waits up to 20 s for it. */
    private static void awaitWipe(WipeFlagsShadow policy) throws InterruptedException {
        for (int i = 0; i < 400 && policy.wipeFlags == -1; i++) {
            Thread.sleep(50);
        }
    }
}
