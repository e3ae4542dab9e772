package net.quaritor.mobicontrol.admin;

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
import android.os.Looper;

import com.google.inject.Key;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wifi.toggle.ToggleManager;

/**
 * The server unenrols the agent ("__agentwipe"): the control service unenrols and wipes the agent's data, and once
 * its pipeline is idle the agent gives up its device administrator rights.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAgentWipeAdminTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUnenroledAgentGivesUpDeviceAdmin() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        assertTrue(dpm.isAdminActive(admin));

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 20_000;
        while (dpm.isAdminActive(admin) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(dpm.isAdminActive(admin));
    }

    /**
     * With the enrolment form's toggle "MC-31009" on, an agent that is neither enrolled nor connected gives back at
     * once the device admin that the user enabled.
     */
    @Test
    public void anAgentNotEnroledGivesBackTheEnabledAdmin() throws Exception {
        Application app = agent.application();
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        agent.get(ToggleManager.class).applyToggle("MC-31009", true);

        shadowOf(dpm).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (dpm.isAdminActive(admin) && System.currentTimeMillis() < end);
        assertFalse(dpm.isAdminActive(admin));
    }
}
