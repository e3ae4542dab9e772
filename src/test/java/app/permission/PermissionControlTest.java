package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PermissionInfo;

import java.util.function.BooleanSupplier;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runtime permission control on an Android Enterprise device owner (the managed device's
 * permission-control module): after the start, the coordinator has granted the agent's missing
 * runtime permissions silently through the device policy manager; the script commands
 * afw_set_permission_grant_state and afw_set_permission_policy set an app's grant state and the
 * device's permission policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PermissionControlTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void grantStatesAndPolicyComeFromTheStartAndFromScripts() throws InterruptedException {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);

        // The platform's permissions as Android defines them, the agent's runtime permissions as the
        // device lists them (none granted). The device's configuration is ready: the coordinator
        // grants what is missing without asking.
        for (String dangerous : new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}) {
            shadowOf(context.getPackageManager()).addPermissionInfo(permission(dangerous, PermissionInfo.PROTECTION_DANGEROUS));
        }
        shadowOf(context.getPackageManager()).addPermissionInfo(permission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET};
        agent.get(MessageBus.class).sendMessage(ServerCheckInTest.deviceConfigReady());
        assertTrue(waitFor(() -> dpm.getPermissionGrantState(admin, context.getPackageName(), Manifest.permission.READ_PHONE_STATE)
                == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED));
        // RECORD_AUDIO is non-essential: left to the user.
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, context.getPackageName(), Manifest.permission.RECORD_AUDIO));

        assertEquals(ScriptResult.OK, scripts.execute("afw_set_permission_grant_state com.example.app android.permission.CAMERA deny"));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED,
                dpm.getPermissionGrantState(admin, "com.example.app", Manifest.permission.CAMERA));
        assertEquals(ScriptResult.OK, scripts.execute("afw_set_permission_grant_state com.example.app android.permission.CAMERA default"));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, "com.example.app", Manifest.permission.CAMERA));
        assertEquals(ScriptResult.FAILED, scripts.execute("afw_set_permission_grant_state com.example.app android.permission.CAMERA maybe"));
        assertEquals(ScriptResult.FAILED, scripts.execute("afw_set_permission_grant_state com.example.app android.permission.INTERNET allow"));

        assertEquals(ScriptResult.OK, scripts.execute("afw_set_permission_policy deny"));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY, dpm.getPermissionPolicy(admin));
        assertEquals(ScriptResult.OK, scripts.execute("afw_set_permission_policy grant"));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
        assertEquals(ScriptResult.FAILED, scripts.execute("afw_set_permission_policy sometimes"));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
    }

    private static PermissionInfo permission(String name, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.protectionLevel = protectionLevel;
        return info;
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }
}
