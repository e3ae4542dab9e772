package net.quaritor.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.agent.EnrollmentManager;
import app.control.MessageType;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentKickoffScreenTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.kickoff.EnrollmentStatus;

/**
 * The agent's TLS connection to its server (Comm TLS on) trusts the server's certificate through the root CA that
 * __reloadrootca takes from its settings; a server certificate that no stored root CA issued is refused, and the
 * user is asked on the agent's screen whether to trust it: once trusted, the agent connects again and checks in; not
 * trusted, the agent unenrols.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTlsTrustTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /**
     * The stand-in server behind TLS, with the server's key and certificate for 127.0.0.1 (EnrollmentKickoffScreenTest's,
     * root CN=Test DSE Root): each connection whose handshake completes is passed on to the stand-in's plain port;
     * it counts the handshakes that failed.
     */
    private static final class TlsFront implements Closeable {
        final KeyStore key;
        private final SSLServerSocket socket;
        private final int target;
        final AtomicInteger refused = new AtomicInteger();

        TlsFront(DeploymentServerPeer server) throws Exception {
            key = KeyStore.getInstance("PKCS12");
            key.load(new ByteArrayInputStream(Base64.getDecoder().decode(EnrollmentKickoffScreenTest.SERVER_KEY)), "changeit".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(key, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
            target = Integer.parseInt(server.address().substring(server.address().lastIndexOf(':') + 1));
            Thread thread = new Thread(this::serve, "tls-front");
            thread.setDaemon(true);
            thread.start();
        }

        String address() {
            return "127.0.0.1:" + socket.getLocalPort();
        }

        /** The root CA of the server's certificate, in hex as the settings keep it. */
        String rootHex() throws Exception {
            StringBuilder hex = new StringBuilder();
            for (byte b : key.getCertificateChain("dse")[1].getEncoded()) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }

        private void serve() {
            while (!socket.isClosed()) {
                try {
                    SSLSocket agent = (SSLSocket) socket.accept();
                    try {
                        agent.startHandshake();
                    } catch (IOException e) {
                        refused.incrementAndGet();
                        agent.close();
                        continue;
                    }
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
                    pipe(agent.getInputStream(), server.getOutputStream());
                    pipe(server.getInputStream(), agent.getOutputStream());
                } catch (IOException closed) {
                    // the test is over
                }
            }
        }

        private static void pipe(InputStream in, OutputStream out) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try {
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException closed) {
                    // one side went away
                }
            }, "tls-front-pipe");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** Enrols the agent to the server behind the front (TLS on) on a Wi-Fi network. */
    private void enrol(TlsFront front) {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(front.address()));
        settings.setValue(SettingsKey.of("Comm", "TLS"), StorageValue.of(true));
        agent.get(ConnectionSettings.class).setDeviceName("tls device");
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Sends the bus's connect command and starts the control service with the intent it asked for. */
    private ServiceController<AndroidMobiControlService> startConnect() throws Exception {
        agent.get(MessageBus.class).sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
        return Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).create().startCommand(0, 1);
    }

    @Test
    public void theServerIsTrustedThroughTheReloadedRootCa() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer(); TlsFront front = new TlsFront(server)) {
            enrol(front);
            // an enrolled device (its key stores' password comes from its id and site)
            agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
            agent.get(ConnectionSettings.class).setSiteName("Head office");
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                    "writeprivateprofstring Comm RootCA_Cert " + front.rootHex() + "\n__reloadrootca"));

            ServiceController<AndroidMobiControlService> service = startConnect();
            server.accept();
            assertTrue(server.receiveHeader(22).isNotification());
            service.destroy();
        }
    }

    /**
     * Opens the agent's main screen and connects: the server's certificate is refused, and the user is asked on the
     * screen whether to trust it.
     */
    private ServiceController<AndroidMobiControlService> connectAndAsk(TlsFront front) throws Exception {
        enrol(front);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("app_starting", true)).setup();

        ServiceController<AndroidMobiControlService> service = startConnect();
        ServerCheckInTest.await(() -> front.refused.get() == 1);
        ServerCheckInTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return service;
    }

    /** Presses the trust dialog's button of the label. */
    private void press(int label) {
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttonsContainer);
        View button = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView text = buttons.getChildAt(i).findViewById(R.id.text);
            if (agent.application().getString(label).equalsIgnoreCase(text.getText().toString())) {
                button = buttons.getChildAt(i);
            }
        }
        button.performClick();
    }

    @Test
    public void anUntrustedServerIsRefusedAndTheUserIsAskedToTrustIt() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer(); TlsFront front = new TlsFront(server)) {
            ServiceController<AndroidMobiControlService> service = connectAndAsk(front);
            press(R.string.str_btn_continue);

            // trusted: the agent connects again, and the server's certificate passes
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "CONNECT_SILENT")).startCommand(0, 2);
            server.accept();
            assertTrue(server.receiveHeader(22).isNotification());
            service.destroy();
        }
    }

    @Test
    public void aServerTheUserDoesNotTrustUnenrolsTheAgent() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer(); TlsFront front = new TlsFront(server)) {
            ServiceController<AndroidMobiControlService> service = connectAndAsk(front);
            press(R.string.str_btn_cancel);

            // not trusted by an agent whose configuration is ready: it unenrols, and keeps no certificate
            ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT");
            assertFalse(agent.get(RootCertificateStorage.class).isUserTrusted());
            service.destroy();
        }
    }
}
