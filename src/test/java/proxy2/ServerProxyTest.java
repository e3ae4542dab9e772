package proxy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.agent.EnrollmentManager;
import app.control.MessageType;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The agent's connection to its server goes through the proxy that its Comm settings name for the network the
 * device is on (ProxyResolver): on Wi-Fi the Wi-Fi proxy, on a cellular network the APN proxy, asked with an HTTP
 * CONNECT for the server's address; without one in its settings, the network's own HTTP proxy. A proxy that refuses
 * leaves the agent to connect directly, and a server that the proxy's exclusions name is reached without asking it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerProxyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** An HTTP proxy on this machine that refuses every request; it keeps each request's first line. */
    private static final class RefusingProxy implements Closeable {
        private final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final List<String> requests = new CopyOnWriteArrayList<>();

        RefusingProxy() throws IOException {
            Thread thread = new Thread(this::serve, "refusing-proxy");
            thread.setDaemon(true);
            thread.start();
        }

        private void serve() {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.setSoTimeout(20_000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    String request = in.readLine();
                    for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request's headers, up to the empty line
                    }
                    requests.add(request);
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException closed) {
                    // the test is over, or the agent went away
                }
            }
        }

        void setFor(SettingsStorage settings, String network, String exclusions) {
            settings.setValue(SettingsKey.of("Comm", network + "ProxyHost"), StorageValue.of("127.0.0.1"));
            settings.setValue(SettingsKey.of("Comm", network + "ProxyPort"), StorageValue.of(socket.getLocalPort()));
            settings.setValue(SettingsKey.of("Comm", network + "ProxyType"), StorageValue.of("HTTP"));
            settings.setValue(SettingsKey.of("Comm", network + "ProxyExclusions"), StorageValue.of(exclusions));
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * Enrols the agent to the stand-in server (plain TCP) on a network of the transport, connects it as the
     * bus's connect command does, and waits until it has checked in.
     */
    private void connect(DeploymentServerPeer server, int transport) throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of(server.address()));
        settings.setValue(SettingsKey.of("Comm", "TLS"), StorageValue.of(false));
        agent.get(ConnectionSettings.class).setDeviceName("proxy device");
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        agent.get(MessageBus.class).sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).create().startCommand(0, 1);
        server.accept();
        ServerCheckInTest.await(agent.get(communication.ConnectionController.class)::isConnected);
        assertTrue(server.receiveHeader(22).isNotification());
        service.destroy();
    }

    /** The proxy was asked once, for the server's port (under the name the server's address resolves to). */
    private static void assertAskedFor(DeploymentServerPeer server, List<String> requests) {
        assertEquals(requests.toString(), 1, requests.size());
        String port = server.address().substring(server.address().lastIndexOf(':') + 1);
        assertTrue(requests.get(0), requests.get(0).matches("CONNECT \\S+:" + port + " HTTP/1\\.1"));
    }

    @Test
    public void onWifiTheWifiProxyIsAskedForTheServerAndARefusalIsPassedBy() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer();
             RefusingProxy wifi = new RefusingProxy(); RefusingProxy apn = new RefusingProxy()) {
            SettingsStorage settings = agent.get(SettingsStorage.class);
            wifi.setFor(settings, "Wifi", "");
            apn.setFor(settings, "Apn", "");

            connect(server, NetworkCapabilities.TRANSPORT_WIFI);
            assertAskedFor(server, wifi.requests);
            assertTrue(apn.requests.isEmpty());
        }
    }

    @Test
    public void onACellularNetworkTheApnProxyIsAsked() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer();
             RefusingProxy wifi = new RefusingProxy(); RefusingProxy apn = new RefusingProxy()) {
            SettingsStorage settings = agent.get(SettingsStorage.class);
            wifi.setFor(settings, "Wifi", "");
            apn.setFor(settings, "Apn", "");

            connect(server, NetworkCapabilities.TRANSPORT_CELLULAR);
            assertAskedFor(server, apn.requests);
            assertTrue(wifi.requests.isEmpty());
        }
    }

    @Test
    public void withoutAProxyInItsSettingsTheNetworksProxyIsAsked() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer(); RefusingProxy network = new RefusingProxy()) {
            ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
            LinkProperties properties = new LinkProperties();
            properties.setHttpProxy(ProxyInfo.buildDirectProxy("127.0.0.1", network.socket.getLocalPort()));
            shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);

            connect(server, NetworkCapabilities.TRANSPORT_WIFI);
            assertAskedFor(server, network.requests);
        }
    }

    @Test
    public void aServerTheExclusionsNameIsReachedWithoutTheProxy() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer(); RefusingProxy wifi = new RefusingProxy()) {
            wifi.setFor(agent.get(SettingsStorage.class), "Wifi", "*.example.com,127.0.0.*");

            connect(server, NetworkCapabilities.TRANSPORT_WIFI);
            assertTrue(wifi.requests.isEmpty());
        }
    }
}
