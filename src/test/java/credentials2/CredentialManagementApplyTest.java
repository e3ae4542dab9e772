package credentials2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.admin.DevicePolicyManager;
import android.app.admin.PackagePolicy;
import android.content.Context;

import java.util.Set;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "apply CredentialManagement" on an Android Enterprise device owner (Android 14 and later): the
 * section's type and apps become the device's credential manager policy; an emptied section takes
 * the policy away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = CredentialPolicyShadow.class)
public class CredentialManagementApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void apply() throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply CredentialManagement"));
        agent.awaitPipeline();
    }

    @Test
    public void theSectionBecomesTheCredentialManagerPolicy() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.putValue(CredentialManagerStorage.getTypeKey(), StorageValue.of(3));
        settings.putValue(CredentialManagerStorage.getAppsKey(), StorageValue.of("com.example.passwords,,com.example.keys"));
        apply();
        PackagePolicy policy = dpm.getCredentialManagerPolicy();
        assertEquals(PackagePolicy.PACKAGE_POLICY_ALLOWLIST, policy.getPolicyType());
        assertEquals(Set.of("com.example.passwords", "com.example.keys"), policy.getPackageNames());

        settings.putValue(CredentialManagerStorage.getTypeKey(), StorageValue.of(1));
        apply();
        assertEquals(PackagePolicy.PACKAGE_POLICY_BLOCKLIST, dpm.getCredentialManagerPolicy().getPolicyType());

        settings.deleteSection("CredentialManagement");
        apply();
        assertNull(dpm.getCredentialManagerPolicy());
    }
}
