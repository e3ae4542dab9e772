package net.quaritor.mobicontrol.ui.deviceconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import app.agent.EnrollmentManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import app.kickoff.EnrollmentStatus;
import app.accounts.DeployServerManager;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;
import app.accounts.ConnectionSettings;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.handlers.DeviceConfigMessageTest.ServerConfigMsg;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryScreenTest;
import net.quaritor.mobicontrol.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The device configuration pane: on an enrolled device the main screen's "Device Configuration"
 * item shows the device's name, model and Android version, the Wi-Fi network it is on, the agent's mode and
 * the enrolment; a tap on
 * the agent's status connects the disconnected agent, and a long press on the enrolment, once the user
 * confirms, unenrols the device (the control service's unenrolment, then its settings request); while the
 * server's "Prevent agent un-enrollment" holds (an admin password set, the agent in user mode) the long press
 * asks nothing and the refusal goes to the audit log.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDeviceConfigurationPaneShowsTheEnrolledDeviceAndUnenrolsIt() throws Exception {
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("127.0.0.1:5494"));
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setSiteName("Head office");
        settings.setDeviceName("warehouse-7");
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        shadowOf(agent.application().getSystemService(WifiManager.class)).setConnectionInfo(
                new WifiInfo.Builder().setSsid("Office".getBytes(java.nio.charset.StandardCharsets.UTF_8)).build());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.device_configuration, 0));
        for (int i = 0; i < 1000 && !("warehouse-7".equals(text(main, R.id.device_name))
                && "Enrolled".equals(value(main, R.id.enrollmentStatusItem))
                && value(main, R.id.wifiStatusItem).contains("Office")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("warehouse-7", text(main, R.id.device_name));
        assertEquals("Enrolled", value(main, R.id.enrollmentStatusItem));
        assertEquals("Android " + Build.VERSION.RELEASE, text(main, R.id.os_version));
        assertEquals("User mode", value(main, R.id.agentModeItem));
        assertTrue(value(main, R.id.wifiStatusItem), value(main, R.id.wifiStatusItem).matches("\"?Office\"? - .*"));

        main.findViewById(R.id.agentStatusDeviceConfigItem).performClick();
        ServerCheckInTest.nextServiceCommand(agent, "CONNECT_SILENT");

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Auth adminpassword 5f4dcc3b"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring AgentSettings PreventUnenrollment 1"));
        assertEquals(ScriptResult.OK, scripts.execute("apply AgentSettings"));
        main.findViewById(R.id.enrollmentStatusItem).performLongClick();
        File audit = new File(agent.get(PathProvider.class).getAuditLogDirectory(), "audit.log");
        for (int i = 0; i < 1000 && !(audit.exists() && read(audit).contains("FAILURE, ")
                && read(audit).contains("Blocked by policy")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(read(audit).matches("(?s).*FAILURE, [^\r\n]*Blocked by policy.*"));
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring AgentSettings PreventUnenrollment 0"));
        main.findViewById(R.id.enrollmentStatusItem).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.messagebox_do_you_want_to_unenroll_your_device_message),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        ContentLibraryScreenTest.dialogButton(confirm, main.getString(R.string.messagebox_unenroll)).performClick();
        ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT");
        ServerCheckInTest.nextServiceCommand(agent, "SETTINGS_REQUIRED");
    }

    /**
     * The server's device configuration says the enrolment awaits its approval: the open pane shows the
     * enrolment as pending until a configuration without it comes.
     */
    @Test
    public void anEnrolmentAwaitingTheServersApprovalShowsAsPendingUntilApproved() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("app_starting", true)).setup().get();
            ShadowLooper.idleMainLooper();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            assertTrue(drawer.getMenu().performIdentifierAction(R.id.device_configuration, 0));
            awaitEnrolment(main, "Enrolled");

            KeyValueStore pending = new KeyValueStore();
            pending.putString("IsPendingApproval", "1");
            server.send(new ServerConfigMsg(pending));
            server.receive(23, new ServerConfigMsg(null));
            awaitEnrolment(main, "Approval pending");

            server.send(new ServerConfigMsg(new KeyValueStore()));
            server.receive(23, new ServerConfigMsg(null));
            awaitEnrolment(main, "Enrolled");
            service.destroy();
        }
    }

    private static void awaitEnrolment(MainActivity main, String shown) throws InterruptedException {
        for (int i = 0; i < 1000 && !shown.equals(value(main, R.id.enrollmentStatusItem)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(shown, value(main, R.id.enrollmentStatusItem));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String value(MainActivity main, int item) {
        android.view.View row = main.findViewById(item);
        return row == null ? null : ((TextView) row.findViewById(R.id.itemValue)).getText().toString();
    }
}
