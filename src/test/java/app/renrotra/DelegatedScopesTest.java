package app.renrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Key;

import java.util.Arrays;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "apply RenroTra" on an Android Enterprise device owner delegates the configured scopes to each
 * package of the RenroTra section; a package taken out of the section loses its delegation at the
 * next apply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DelegatedScopesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void apply() throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply RenroTra"));
        agent.awaitPipeline();
    }

    @Test
    public void applyDelegatesScopes() throws Exception {
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("RenroTra", "com.example.certs"),
                StorageValue.of(DevicePolicyManager.DELEGATION_CERT_INSTALL + ";" + DevicePolicyManager.DELEGATION_APP_RESTRICTIONS));
        apply();
        assertEquals(Arrays.asList(DevicePolicyManager.DELEGATION_CERT_INSTALL, DevicePolicyManager.DELEGATION_APP_RESTRICTIONS),
                dpm.getDelegatedScopes(admin, "com.example.certs"));

        settings.deleteSection("RenroTra");
        apply();
        assertTrue(dpm.getDelegatedScopes(admin, "com.example.certs").isEmpty());
    }
}
