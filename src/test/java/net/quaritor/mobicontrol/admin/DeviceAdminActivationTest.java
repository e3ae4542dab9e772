package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.google.inject.Key;

import java.util.List;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The agent asks the user to make it device administrator: the system's screen is opened for the agent's
 * admin receiver, which the manifest declares with its policies; refused, the request waits as a pending
 * action, whose row in the pending actions list opens the activation screen again; once the platform enables
 * the admin, its broadcast reaches the receiver and the pending action goes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminActivationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUserIsAskedToEnableTheAgentsDeviceAdmin() throws Exception {
        Application app = agent.application();
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        PendingActionManager pending = agent.get(PendingActionManager.class);

        Intent activate = new Intent(app.getPackageName() + ".DEVICE_ADMIN").setClass(app, ActivateAdminActivity.class);
        ActivateAdminActivity activity = Robolectric.buildActivity(ActivateAdminActivity.class, activate).setup().get();
        ShadowActivity screen = shadowOf(activity);
        Intent request = screen.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // what the system's screen reads: the receiver, guarded by the admin permission, and its policies
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin), PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receivers.get(0).activityInfo.permission);
        DeviceAdminInfo info = new DeviceAdminInfo(app, receivers.get(0));
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD));
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA));

        screen.receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).size());

        // a tap on the request in the pending actions list opens the activation screen again
        PendingActionActivity list = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        while (reopened != null && !ActivateAdminActivity.class.getName().equals(reopened.getComponent().getClassName())) {
            reopened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the activation screen", reopened);
        assertEquals(activate.getAction(), reopened.getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 400 && !pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).isEmpty());
    }
}
