package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.ActionCallback;
import comm.messages.CommMessageSender;
import comm.messages.ConnectionInfoMessage;
import comm.messages.KeyStoreConfig;
import comm.messages.MessageHandler;
import comm.messages.RawBufferHandler;
import comm.messages.SignatureVerificationException;

import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.inject.Provider;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import proxy2.ProxySettings;
import tunnel.ProxyTlsSocketFactory;

/**
 * A session with the deployment server, on the comm client the agent binds and the message types
 * and handlers of the started program: the client connects to the stand-in server whose address
 * its settings name, the server's script message runs the script, and the agent replies to it
 * under the request's session; when the server goes away the client reports no server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The connection settings as the agent reads them once enrolled: the servers that its settings
     * name (DeployServerManager), here without TLS, as the stand-in speaks plain TCP.
     */
    private static CommConfig settingsOf(DeployServerManager servers) {
        return new CommConfig() {
            @Override
            public String getServiceName() {
                return null;
            }

            @Override
            public ProxySettings createHandler(DeploymentServer ignored) {
                return null;
            }

            @Override
            public ServerList getConfig() {
                return servers.getAllServers();
            }
        };
    }

    private static final KeyStoreConfig NO_TLS = new KeyStoreConfig() {
        @Override
        public boolean isCheckExpiry() {
            return false;
        }

        @Override
        public char[] getPassword() {
            return new char[0];
        }

        @Override
        public KeyStore getKeyStore() {
            return null;
        }

        @Override
        public KeyStore getTrustStore() {
            return null;
        }
    };

    private static final ActionCallback IGNORE = new ActionCallback() {
        @Override
        public void onStatus(SignatureVerificationException t) {
        }

        @Override
        public void onAppName(String appName) {
        }
    };

    @Test
    public void theServersScriptRunsAndIsAnsweredInItsSession() throws Exception {
        Map<Integer, Provider<CommMsg>> types = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<Integer, Provider<CommMsg>>>() { }));
        Map<Integer, MessageHandler<?>> handlers = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        SettingsStorage settings = agent.get(SettingsStorage.class);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            // A setting points the agent at the stand-in server.
            settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(server.address()));
            CommClient.Full client = new CommClient.Full(types, handlers, agent.get(RawBufferHandler.class),
                    Collections.emptySet(), settingsOf(agent.get(DeployServerManager.class)),
                    new ProxyTlsSocketFactory(NO_TLS, Collections.emptySet()),
                    agent.get(CommMessageSender.class), IGNORE);
            client.resume();
            server.accept();
            await(() -> client.getCurrentServer() != null);
            assertEquals(server.address(), client.getCurrentServer().toAddressString());

            CommScriptMsg script = new CommScriptMsg("permanent_wake_lock on", 1, 0);
            script.setSessionId(7);
            server.send(script);

            ConnectionInfoMessage reply = server.receive(1, new ConnectionInfoMessage());
            assertTrue(reply.isResponse());
            assertEquals(7, reply.getSequenceId());
            assertTrue(settings.getValue(SettingsKey.of("Comm", "ForcePermanentWakeLock")).asBoolean().or(false));

            server.close();
            await(() -> client.getCurrentServer() == null);
            client.pause();
            // The write loop closes the sender's channels after the server is cleared.
            CommMessageSender sender = agent.get(CommMessageSender.class);
            await(() -> {
                shadowOf(getMainLooper()).idle();
                return sender.getOutgoingChannel() == null || sender.getOutgoingChannel().isClosedForSend();
            });
            assertFalse(sender.send(new CommScriptMsg("mc_ping", 1, 0)));
        }
    }
}
