package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import app.accounts.ConnectionSettings;
import app.agent.BackupRestoreCoordinator;
import app.backup.BundleBackupStorage;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The agent's installer launches the agent's launcher screen with startedFrom 1 and the connection settings it
 * hands on: the start remembers that the installer started it (Info StartWithInstaller), and once the device's
 * configuration is ready the agent, not yet device administrator, asks the user for it with the DEVICE_ADMIN
 * pending action (DeviceAdminStartupAgentListener).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerStartAdminRequestTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anInstallerStartedAgentAsksForDeviceAdminWhenTheDeviceIsReady() throws Exception {
        PendingActionManager pending = agent.get(PendingActionManager.class);
        // The connection settings the installer hands on, in the form the agent's backup writes them.
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setSiteName("Stores");
        settings.setDeviceName("Shelf 12");
        settings.setDeviceClass("Scanners");
        settings.setDeviceId("A1B2C3");
        settings.setUuid("3f2504e0-4f89-11d3-9a0c-0305e82c3301");
        BundleBackupStorage backup = new BundleBackupStorage();
        agent.get(BackupRestoreCoordinator.class).backupSettings(backup);
        Intent installer = new Intent(Intent.ACTION_MAIN).setClassName(agent.application(), SplashActivity.class.getName())
                .putExtras((Bundle) backup.toParcelable()).putExtra("startedFrom", 1);

        Robolectric.buildActivity(SplashActivity.class, installer).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, agent.get(SettingsStorage.class).getValue(SettingsKey.of("Info", "StartWithInstaller"))
                .asBoolean().orNull());
        assertTrue(pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).isEmpty());

        agent.get(MessageBus.class).sendMessage(ServerCheckInTest.deviceConfigReady());
        ServerCheckInTest.await(() -> pending.getActionsByType2(PendingActionType.DEVICE_ADMIN).size() == 1);
    }
}
