package net.quaritor.mobicontrol.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.agent.BackupRestoreCoordinator;
import app.agent.EnrollmentManager;
import app.backup.BundleBackupStorage;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/**
 * The agent that this one replaces hands over its connection settings through the Android
 * Enterprise migration provider (in the manifest): from a platform-signed caller they are stored,
 * the data migration is asked for, and once it is complete the enrolled agent connects; a caller
 * that is neither platform-signed nor signed as the agent changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AfwMigrationDataProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://net.quaritor.mobicontrol.afw.migration");
    private static final int OLD_AGENT_UID = 10200;
    private static final int STRANGER_UID = 10201;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theReplacedAgentsSettingsAreTakenAndTheMigrationRuns() throws Exception {
        byte[] platform = {0x50, 0x4c, 0x41, 0x54};
        install("android", 1000, platform);
        install("com.example.oldagent", OLD_AGENT_UID, platform);
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        MessageBus bus = agent.get(MessageBus.class);
        List<Message2> migrations = new CopyOnWriteArrayList<>();
        bus.registerListener("net.quaritor.mobicontrol.migration.PERFORM_MIGRATION", migrations::add);

        // The old agent's connection settings, as its backup writes them.
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("127.0.0.1:5494"));
        settings.setSiteName("Head office");
        settings.setDeviceName("warehouse-7");
        settings.setDeviceClass("Scanners");
        settings.setDeviceId("device-7");
        settings.setUuid("5f0c9a1e-7d7e-4c1a-9a53-0c2f5d1e2b77");
        BundleBackupStorage backup = new BundleBackupStorage();
        agent.get(BackupRestoreCoordinator.class).backupSettings(backup);
        Bundle connectionInfo = (Bundle) backup.toParcelable();
        connectionInfo.putString("originatingAgentPackage", "com.example.oldagent");
        settings.setSiteName("Elsewhere");

        ShadowBinder.setCallingUid(STRANGER_UID);
        agent.application().getContentResolver().call(PROVIDER, "sendConnectionInfo", null, connectionInfo);
        assertEquals("Elsewhere", settings.getSiteName().orNull());
        assertTrue(migrations.isEmpty());

        ShadowBinder.setCallingUid(OLD_AGENT_UID);
        agent.application().getContentResolver().call(PROVIDER, "sendConnectionInfo", null, connectionInfo);
        assertEquals("Head office", settings.getSiteName().orNull());
        assertEquals("warehouse-7", settings.getDeviceName().orNull());
        assertEquals(1, migrations.size());
        assertEquals("com.example.oldagent", migrations.get(0).getExtraData().getString("originatingAgentPackage"));

        // The migration's end: the configuration is ready and the agent connects.
        EnrollmentManager enrollment = agent.get(EnrollmentManager.class);
        assertFalse(enrollment.isConfigReady());
        bus.publishAction("net.quaritor.mobicontrol.migration.COMPLETE");
        ServerCheckInTest.await(enrollment::isConfigReady);
        Intent[] connect = new Intent[1];
        ServerCheckInTest.await(() -> {
            Intent next = shadowOf(agent.application()).getNextStartedService();
            if (next != null && "CHECK_SETTINGS_AND_CONNECT".equals(next.getStringExtra("params"))) {
                connect[0] = next;
            }
            return connect[0] != null;
        });
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
