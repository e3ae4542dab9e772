package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.accounts.ConnectionSettings;
import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.ActionCallback;
import comm.messages.CommDeviceInfoMsg;
import comm.messages.CommMessageSender;
import comm.messages.KeyStoreConfig;
import comm.messages.MessageHandler;
import comm.messages.RawBufferHandler;
import comm.messages.SignatureVerificationException;

import device.snapshot.SnapshotStream;

import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommConfig;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import proxy2.ProxySettings;
import tunnel.ProxyTlsSocketFactory;

/**
 * The server's device information request (message 22) is answered, through the started
 * program's DeviceInfoHandler, with the device snapshot that its snapshot items make (the core
 * item list among them).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRequestTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersRequestIsAnsweredWithTheSnapshot() throws Exception {
        Map<Integer, Provider<CommMsg>> types = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<Integer, Provider<CommMsg>>>() { }));
        Map<Integer, MessageHandler<?>> handlers = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        assertTrue(handlers.get(22) instanceof DeviceInfoHandler);
        SnapshotStream snapshot = agent.get(SnapshotStream.class);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(server.address()));
            DeployServerManager servers = agent.get(DeployServerManager.class);
            CommClient.Full client = new CommClient.Full(types, handlers, agent.get(RawBufferHandler.class),
                    Collections.emptySet(), new CommConfig() {
                        @Override public String getServiceName() { return null; }
                        @Override public ProxySettings createHandler(DeploymentServer ignored) { return null; }
                        @Override public ServerList getConfig() { return servers.getAllServers(); }
                    },
                    new ProxyTlsSocketFactory(NO_TLS, Collections.emptySet()),
                    agent.get(CommMessageSender.class), IGNORE);
            client.resume();
            server.accept();

            // the server asks for the device information (a message with neither the response nor
            // the notification flag is a request)
            CommDeviceInfoMsg request = (CommDeviceInfoMsg) types.get(22).get();
            assertTrue(request.isRequest());
            request.setSessionId(5);
            server.send(request);

            // the agent sends its device information on connecting too; the answer is the response
            CommDeviceInfoMsg reply = server.receive(22, new CommDeviceInfoMsg(snapshot));
            for (int i = 0; i < 3 && !reply.isResponse(); i++) {
                reply = server.receive(22, new CommDeviceInfoMsg(snapshot));
            }
            assertTrue(reply.isResponse());
            assertEquals(5, reply.getSequenceId());
            KeyValueStore info = reply.getDestination();
            // a snapshot chunk of the started program's items: its counter and the items that every
            // chunk carries
            assertTrue(info.toString(), info.containsKey("SnapshotID"));
            assertEquals(info.toString(), "1.10", info.getString("JavaScriptCustomApiVersion"));
            assertTrue(info.toString(), info.containsKey("SELinuxVersion"));
            // the core item list: the agent's info with its method code, and the time stamp with
            // its checksum over the device's id and name and the enrolment password (none here)
            assertTrue(info.getString("Info"), ("|" + info.getString("Info")).contains("|Method:3|"));
            String deviceId = agent.get(PhoneIdentifiers.class).getDeviceId();
            String deviceName = agent.get(ConnectionSettings.class).getDeviceName().or("");
            long time = info.getLong("AET", -1L);
            assertEquals(info.toString(), (deviceId + deviceName + time).hashCode() & 0xffffffffL, info.getLong("SCS", -1L));
            client.pause();
        }
    }

    private static final KeyStoreConfig NO_TLS = new KeyStoreConfig() {
        @Override public boolean isCheckExpiry() { return false; }
        @Override public char[] getPassword() { return new char[0]; }
        @Override public KeyStore getKeyStore() { return null; }
        @Override public KeyStore getTrustStore() { return null; }
    };

    private static final ActionCallback IGNORE = new ActionCallback() {
        @Override public void onStatus(SignatureVerificationException t) { }
        @Override public void onAppName(String appName) { }
    };
}
