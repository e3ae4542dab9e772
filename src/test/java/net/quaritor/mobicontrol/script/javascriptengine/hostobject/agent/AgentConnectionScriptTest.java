package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * A script connects and disconnects the agent (mobicontrol.agent.connect/disconnect): on a device with no
 * deployment server the connect fails and asks nothing; on a configured one it asks the control service
 * for a forced connect, and the disconnect asks it to disconnect. A connected agent's script checks in
 * (mobicontrol.agent.checkIn): the device info goes to the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentConnectionScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    private static boolean has(List<Message2> control, String command) {
        return control.stream().anyMatch(m -> command.equals(m.getAction()));
    }

    @Test
    public void aScriptConnectsAConfiguredAgentAndDisconnectsIt() throws Exception {
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        List<Message2> control = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.service.Control", control::add);

        assertEquals("false", js("'' + mobicontrol.agent.connect()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.toString(), !has(control, "CONNECT_SILENT"));

        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("127.0.0.1:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("script device");
        assertEquals("true", js("'' + mobicontrol.agent.connect()"));
        ServerCheckInTest.await(() -> has(control, "CONNECT_SILENT"));
        assertTrue(control.stream().filter(m -> "CONNECT_SILENT".equals(m.getAction())).findFirst().get().getBoolean("force"));

        assertEquals("true", js("'' + mobicontrol.agent.disconnect()"));
        ServerCheckInTest.await(() -> has(control, "DISCONNECT"));
    }

    @Test
    public void aScriptChecksTheConnectedAgentIn() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            assertEquals("asked", js("mobicontrol.agent.checkIn(); 'asked'"));
            assertTrue(server.receiveHeader(22).isNotification());
            service.destroy();
        }
    }
}
