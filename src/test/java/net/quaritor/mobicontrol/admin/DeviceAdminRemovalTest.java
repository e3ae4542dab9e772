package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.agent.EnrollmentManager;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user takes the device admin away from an enrolled agent: the platform's broadcast reaches the
 * agent's admin receiver, which asks the user again with the DEVICE_ADMIN pending action and sends the
 * server the device's information.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminRemovalTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void removingTheAdminOfAnEnrolledAgentAsksForItAgain() throws Exception {
        Application app = agent.application();
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("ds.example.invalid:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("Shelf 12");
        assertTrue(agent.get(EnrollmentManager.class).isConfigured());
        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertTrue(pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).isEmpty());
        List<String> control = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control",
                message -> control.add(message.getAction()));

        dpm.removeActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).size());
        ServerCheckInTest.await(() -> control.contains("SEND_DEVICEINFO"));
    }
}
