package pelmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.reporting.FeatureReportDao;
import net.quaritor.mobicontrol.start.AgentStart;
import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * apply FRP: on a fully managed device the server's factory reset protection section (the Google
 * accounts that may unlock the device after a reset, or FRP turned off) goes to Google Play
 * services as its managed restrictions, and Play services is told that they changed. The server's
 * script writes the section (writeprivateprofstring) and runs "apply FRP".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FactoryResetProtectionTest {
    private static final String GMS = "com.google.android.gms";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersFrpSectionReachesGooglePlayServices() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute(
                "writeprivateprofstring FRP Count 3\n"
                        + "writeprivateprofstring FRP GoogleAccountId0 111\n"
                        + "writeprivateprofstring FRP GoogleAccountId1 \"\"\n"
                        + "writeprivateprofstring FRP GoogleAccountId2 333\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        Bundle restrictions = dpm.getApplicationRestrictions(admin, GMS);
        assertFalse(restrictions.getBoolean("disablePelmeRixAdmin", true));
        String[] accounts = restrictions.getStringArray("pelmeRixAdmin");
        java.util.Arrays.sort(accounts);
        // an empty account entry is skipped
        assertArrayEquals(new String[]{"111", "333"}, accounts);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent notice = sent.get(sent.size() - 1);
        assertEquals("com.google.android.gms.auth.FRP_CONFIG_CHANGED", notice.getAction());
        assertEquals(GMS, notice.getPackage());
        // The apply is reported under the payload's command and code; with no server connection
        // the report waits to be sent.
        List<FeatureReportDescriptor> reports = agent.get(FeatureReportDao.class).getPendingBatch();
        assertEquals(1, reports.size());
        assertEquals("apply FRP", reports.get(0).getPayloadCommand());
        assertEquals(456, reports.get(0).getPayloadTypeId());
        assertEquals(ApplyResult.SUCCESS, reports.get(0).getFeatureStatus());

        // Disabled wins over the accounts; "apply FRP wipe" clears every restriction.
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FRP Disabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        restrictions = dpm.getApplicationRestrictions(admin, GMS);
        assertTrue(restrictions.getBoolean("disablePelmeRixAdmin"));
        assertFalse(restrictions.containsKey("pelmeRixAdmin"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP wipe"));
        assertTrue(dpm.getApplicationRestrictions(admin, GMS).isEmpty());
    }

    /**
     * When the agent can no longer set Play services' restrictions (it lost device ownership), the
     * apply still ends, and the payload is reported failed rather than applied.
     */
    @Test
    public void anApplyTheDeviceRefusesIsReportedFailed() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);   // started as the device owner
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(null);

        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        List<FeatureReportDescriptor> reports = agent.get(FeatureReportDao.class).getPendingBatch();
        assertEquals(1, reports.size());
        assertEquals("apply FRP", reports.get(0).getPayloadCommand());
        assertEquals(ApplyResult.FAILURE, reports.get(0).getFeatureStatus());
    }

    /** When the platform asks the agent's device admin to be disabled, Play services' FRP restrictions are lifted. */
    @Test
    public void aRequestToDisableTheAdminLiftsFrp() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FRP Count 1\n"
                + "writeprivateprofstring FRP GoogleAccountId0 111\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        assertFalse(dpm.getApplicationRestrictions(admin, GMS).isEmpty());

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        ServerCheckInTest.await(() -> dpm.getApplicationRestrictions(admin, GMS).isEmpty());
    }

    /** When the server unenrols the agent ("__agentwipe"), the agent's wipe lifts Play services' FRP restrictions. */
    @Test
    public void anUnenrolledAgentLiftsFrp() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FRP Count 1\n"
                + "writeprivateprofstring FRP GoogleAccountId0 111\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        assertFalse(dpm.getApplicationRestrictions(admin, GMS).isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);
        ServerCheckInTest.await(() -> dpm.getApplicationRestrictions(admin, GMS).isEmpty());
        service.destroy();
    }
}
