package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import ds.message.EventLogMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server moves the agent to another enrolment server by script: the agent keeps its current
 * connection settings, trusts the given certificates and checks the new server's enrolment
 * service; when the new server fails, the agent reports why and goes back to its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrateScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aFailedMigrationIsReportedAndUndone() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> { // the start posts its own entries too: keep the migration's
                    String text = message.getExtras().<EventLogMessage>getObject("message").getText();
                    if (String.valueOf(text).startsWith("Migration")) events.add(text);
                });
        ScriptService scripts = agent.get(ScriptService.class);
        // an enrolled agent's connection settings
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setSiteName("site");
        settings.setDeviceClass("class");
        settings.setDeviceId("id");
        settings.setDeviceName("name");
        settings.setUuid("uuid");

        assertEquals(ScriptResult.FAILED, scripts.execute("migrate -certs " + aCertificate()));
        scripts.execute("migrate -certs nothex -enrollmenturl https://127.0.0.1/enroll/5");
        awaitEvent(events, 1);
        assertEquals("Migration invalid arguments", events.get(0));

        // A server that is no enrolment server: it drops each connection, so the TLS handshake fails.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AtomicInteger reached = new AtomicInteger();
            Thread peer = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket socket = server.accept()) {
                            reached.incrementAndGet();
                        }
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            peer.start();
            // a deployment server: the migration clears it, and only the restore puts it back
            SettingsStorage storage = agent.get(SettingsStorage.class);
            String deployServer = "127.0.0.1:" + server.getLocalPort();
            storage.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(deployServer));

            assertEquals(ScriptResult.OK, scripts.execute("migrate -certs " + aCertificate()
                    + " -enrollmenturl https://127.0.0.1:" + server.getLocalPort() + "/enroll/5"));
            awaitEvent(events, 2);

            assertTrue(reached.get() > 0);
            assertEquals("Migration failed to connect to enrollment server", events.get(1));
            // the kept settings come back after the report: the restore clears the site and id (the migration left
            // them) and writes back the deployment server, then them
            for (int i = 0; i < 400 && !(deployServer.equals(storage.getValue(DeployServerManager.deployKeyAt(1)).getString().or(""))
                    && "site".equals(settings.getSiteName().orNull()) && "id".equals(settings.getDeviceId().orNull())); i++) {
                Thread.sleep(50);
            }
            assertEquals(deployServer, storage.getValue(DeployServerManager.deployKeyAt(1)).getString().or(""));
            assertEquals("site", settings.getSiteName().orNull());
            assertEquals("id", settings.getDeviceId().orNull());
        }
    }

    private static void awaitEvent(List<String> events, int count) throws InterruptedException {
        for (int i = 0; i < 400 && events.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(events.toString(), count, events.size());
    }

    /** A real certificate, hex-encoded as the server sends it: the first CA the JVM trusts. */
    private static String aCertificate() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509Certificate certificate = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
        StringBuilder hex = new StringBuilder();
        for (byte b : certificate.getEncoded()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
