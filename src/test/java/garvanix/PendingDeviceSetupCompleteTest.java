package garvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import app.kickoff.AdminBundleStorage;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import net.quaritor.mobicontrol.common.kickoff.services.PendingDeviceProvisioningTest;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.FinalizeProvisioningModeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * An Android Enterprise device whose provisioning is pending (ManagedDevicePendingProvisioningModule): the
 * provisioning's last screen keeps the admin extras and answers its caller; when the setup wizard then marks the
 * device provisioned, the agent records its provisioning as complete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PendingDeviceProvisioningTest.PendingDeviceApplication.class)
public class PendingDeviceSetupCompleteTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSetupWizardsEndCompletesTheProvisioning() throws Exception {
        ContentResolver resolver = agent.application().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        AfwPreferences preferences = agent.get(AfwPreferences.class);

        PersistableBundle adminExtras = new PersistableBundle();
        adminExtras.putString("enrollmentId", "ABC123");
        Intent intent = new Intent(agent.application(), FinalizeProvisioningModeActivity.class)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        FinalizeProvisioningModeActivity screen = Robolectric.buildActivity(FinalizeProvisioningModeActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("ABC123", agent.get(AdminBundleStorage.class).load().get().getString("enrollmentId"));
        assertEquals(ProvisionStage.NOT_PROVISION.getStage(), preferences.getProvisionStage());

        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        resolver.notifyChange(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), null);
        for (int i = 0; i < 100 && preferences.getProvisionStage() != ProvisionStage.COMPLETED_PROVISION.getStage(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ProvisionStage.COMPLETED_PROVISION.getStage(), preferences.getProvisionStage());
    }
}
