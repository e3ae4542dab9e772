package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.agent.EnrollmentManager;
import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import comm.messages.ConnectionInfoMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The agent connects and checks in as the started program does it: the bus's connect command starts
 * the control service, whose connection controller connects through the bound comm client to the
 * server its settings name (the stand-in on this machine, plain TCP as the TLS setting says), the
 * connection sends the device info, and the server's script message reaches its handler and is
 * answered in its session.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCheckInTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /**
     * The device configuration's ready notice as the agent posts it once the server's configuration is in
     * (AgentDeviceConfigHandler): with the configuration's settings, here none.
     */
    public static Message2 deviceConfigReady() {
        MessageBundle extras = new MessageBundle();
        extras.putString("settings", "");
        return Message2.create("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "", extras);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Enrols the started agent to the stand-in server (its address, plain TCP as the TLS setting
     * says, a device name, the configuration received) and puts the device on a network.
     */
    public static void enrol(AgentStart agent, DeploymentServerPeer server) {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(server.address()));
        settings.setValue(SettingsKey.of("Comm", "TLS"), StorageValue.of(false));
        agent.get(ConnectionSettings.class).setDeviceName("check-in device");
        agent.get(EnrollmentManager.class).setConfigReceived(true);

        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The next start intent the program sent to the control service, with its command. */
    public static Intent nextServiceCommand(AgentStart agent, String command) throws InterruptedException {
        Application application = agent.application();
        Intent intent = null;
        long deadline = System.currentTimeMillis() + 20_000;
        // Another control service command that the agent sent meanwhile (its device info, post-startup's LOAD_CONFIG, ...)
        // is passed over.
        while ((intent == null || !command.equals(intent.getStringExtra("params"))) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(application).getNextStartedService();
            Thread.sleep(20);
        }
        assertNotNull(intent);
        assertEquals(command, intent.getStringExtra("params"));
        return intent;
    }

    /**
     * Enrols the agent (see enrol), sends the bus's connect command, and starts the control
     * service with the intent it asked for; returns once the agent is connected and has sent its
     * device info (the check-in).
     */
    public static ServiceController<AndroidMobiControlService> connect(AgentStart agent, DeploymentServerPeer server)
            throws Exception {
        enrol(agent, server);
        agent.get(MessageBus.class).sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).create().startCommand(0, 1);

        server.accept();
        await(agent.get(communication.ConnectionController.class)::isConnected);
        // The check-in: the device info goes to the server once connected.
        assertTrue(server.receiveHeader(22).isNotification());
        return service;
    }

    @Test
    public void aBlockedNetworkIsNotUsedUntilTheConnectIsForced() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            enrol(agent, server);
            // The device is on the Wi-Fi network "Cafe", which the agent's network block list names.
            WifiManager wifiManager = agent.application().getSystemService(WifiManager.class);
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setSSID("Cafe");
            shadowOf(wifiManager).setConnectionInfo(wifiInfo);
            agent.get(SettingsStorage.class).setValue(SettingsKey.of("Comm", "NetworkBlacklist"), StorageValue.of("Lobby, Cafe"));
            List<Message2> blocked = new CopyOnWriteArrayList<>();
            MessageBus bus = agent.get(MessageBus.class);
            bus.registerListener("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION", blocked::add);

            bus.sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                    nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).create().startCommand(0, 1);
            await(() -> !blocked.isEmpty());
            assertFalse(agent.get(communication.ConnectionController.class).isConnected());

            // "connect -f" passes the force flag on to the service, which then connects anyway.
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("connect -f"));
            Intent forced = nextServiceCommand(agent, "CONNECT_SILENT");
            assertTrue(forced.getBooleanExtra("force", false));
            service.withIntent(forced).startCommand(0, 2);
            server.accept();
            await(agent.get(communication.ConnectionController.class)::isConnected);
            service.destroy();
        }
    }

    @Test
    public void theAgentConnectsChecksInAndRunsTheServersScript() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = connect(agent, server);

            CommScriptMsg script = new CommScriptMsg("permanent_wake_lock on", 1, 0);
            script.setSessionId(9);
            server.send(script);
            ConnectionInfoMessage reply = server.receive(1, new ConnectionInfoMessage());
            assertTrue(reply.isResponse());
            assertEquals(9, reply.getSequenceId());
            assertTrue(settings.getValue(SettingsKey.of("Comm", "ForcePermanentWakeLock")).asBoolean().or(false));

            // The checkin command sends the device info again over the open connection.
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("checkin full"));
            assertTrue(server.receiveHeader(22).isNotification());

            service.destroy();
        }
    }
}
