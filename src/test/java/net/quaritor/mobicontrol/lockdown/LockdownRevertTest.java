package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The kiosk section's revert timeout (minutes): when the kiosk is turned off, the agent schedules
 * the job that turns it back on after that time; turning the kiosk on cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockdownRevertTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), "true", result.getDescription());
    }

    private List<WorkInfo> reverts() throws Exception {
        return WorkManager.getInstance(agent.application())
                .getWorkInfosForUniqueWork(RevertToLockdownModeWorker.Companion.getJobTag()).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void turningTheKioskOffSchedulesItsReturn() throws Exception {
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf((DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(admin);
        new DeviceAdminAdapter().onReceive(agent.application(),
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk RevertTimeout 15"));
        js("mobicontrol.lockdown.enable()");
        agent.awaitPipeline();
        assertEquals(0, reverts().size());

        js("mobicontrol.lockdown.disable()");
        agent.awaitPipeline();
        List<WorkInfo> reverts = reverts();
        assertEquals(1, reverts.size());
        assertEquals(WorkInfo.State.ENQUEUED, reverts.get(0).getState());
        assertEquals(TimeUnit.MINUTES.toMillis(15), reverts.get(0).getInitialDelayMillis());

        js("mobicontrol.lockdown.enable()");
        agent.awaitPipeline();
        assertEquals(WorkInfo.State.CANCELLED, reverts().get(0).getState());
    }
}
