package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;

import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.serial.SerialBuffer;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.accounts.ConnectionSettings;
import app.agent2.PhoneIdentifiers;
import app.kickoff.EnrollmentStatus;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptService;
import app.util2.KeyValueStore;
import app.util2.ValueLookup;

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

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Provider;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommConfig;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.fcm.FcmInstanceIdStorage;
import net.quaritor.mobicontrol.fcm.FirebaseService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import proxy2.ProxySettings;
import tunnel.ProxyTlsSocketFactory;

/**
 * The server's device information request (message 22) is answered, through the started
 * program's DeviceInfoHandler, with the device snapshot that its snapshot items make (the core
 * item list among them, with the Wi-Fi network the device is on).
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
            InetAddress address = deviceAddress();
            String ssid = joinWifi(address);
            fillDevice();
            // the server's configuration has made the device ready (enrolled), Firebase has handed
            // the agent its push token, and the lock command has stored the lock screen message
            agent.get(MessageBus.class).post(ServerCheckInTest.deviceConfigReady());
            Robolectric.buildService(FirebaseService.class).create().get().onNewToken("push-token-7");
            ScriptService scripts = agent.get(ScriptService.class);
            scripts.execute("lock -m Lost");
            ServerCheckInTest.await(() -> EnrollmentStatus.isEnrolled(agent.get(ValueLookup.class))
                    && agent.get(FcmInstanceIdStorage.class).getInstanceId().isPresent());
            long before = System.currentTimeMillis();

            // the server asks for the device information (a message with neither the response nor
            // the notification flag is a request)
            CommDeviceInfoMsg request = (CommDeviceInfoMsg) types.get(22).get();
            assertTrue(request.isRequest());
            request.setSessionId(5);
            server.send(request);

            // the agent sends its device information on connecting too; the answer is the response
            DeviceInfoText reply = server.receive(22, new DeviceInfoText(snapshot));
            for (int i = 0; i < 3 && !reply.isResponse(); i++) {
                reply = server.receive(22, new DeviceInfoText(snapshot));
            }
            assertTrue(reply.isResponse());
            // the lock command's empty message clears it again (the owner info is kept for the JVM)
            scripts.execute("lock");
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
            // the Wi-Fi network the device is on: its SSID as Android gives it, the access point,
            // the signal in dBm, the network's proxy, and the certificates of the agent's profile
            // for that SSID (its root and user certificate, then the extra root certificates)
            // (read in the text as sent: values may hold quotes, which the store's parse does not
            // take apart)
            String text = ";" + reply.text;
            assertTrue(text, text.contains(";SSID=\"" + ssid + "\";"));
            assertTrue(text, text.contains(";BSSID=\"00:11:22:33:44:55\";"));
            assertTrue(text, text.contains(";RSSI=-58;"));
            assertTrue(text, text.contains(";WifiProxyInformation=\"Host=localhost;Port=8080;Url=\";"));
            assertTrue(text, text.contains(";WifiCertificateInformation=\"RootCertificateSerialNumber=01;RootCertificateIssuer=CN=Root"
                    + ";UserCertificateSerialNumber=0A;UserCertificateIssuer=CN=Users"
                    + ";SecondaryRootCertSerial0=02;SecondaryRootCertIssuer0=CN=Root2\";"));
            // storage in bytes (StatFs's block size times its blocks, the available ones for the
            // free space): the data directory's size and free space, the external storage's size
            assertEquals(info.toString(), 4096L * 1000, info.getLong("TotalSpace", -1L));
            assertEquals(info.toString(), 4096L * 250, info.getLong("FreeSpace", -1L));
            assertEquals(info.toString(), 4096L * 2000, info.getLong("TotalSD", -1L));
            // the RAM in bytes, from /proc/meminfo's kB: its total, and the free, buffers and
            // cache that are free for use
            long totalMem = info.getLong("TotalMem", -1L);
            assertEquals(info.toString(), memInfoKb("MemTotal") * 1024, totalMem);
            long freeMem = info.getLong("FreeMem", -1L);
            assertTrue(info.toString(), freeMem > 0 && freeMem <= totalMem);
            // the battery's level in percent and whether it charges, from the battery broadcast
            assertEquals(info.toString(), 57, info.getInt("Power", -1));
            assertEquals(info.toString(), 1, info.getInt("isCharging", -1));
            // the device's time as a Windows FILETIME (100 ns ticks since 1601)
            long deviceTime = info.getLong("DeviceTime", -1L);
            assertTrue(info.toString(), deviceTime >= 116444736000000000L + before * 10000L
                    && deviceTime <= 116444736000000000L + System.currentTimeMillis() * 10000L);
            // the connection: the active network's type (Wi-Fi), the device's IPv4 address on it
            // with its IP version, and its addresses on the VPN
            assertEquals(info.toString(), 32, info.getInt("ConnStat", -1));
            assertEquals(info.toString(), address.getHostAddress(), info.getString("IP"));
            assertEquals(info.toString(), "4", info.getString("IPTYPE"));
            assertEquals(info.toString(), "10.8.0.5", info.getString("VPN_IP"));
            assertEquals(info.toString(), "fd00:8:0:0:0:0:0:5", info.getString("VPN_IPV6"));
            // the user accounts on the device, the failed password attempts the platform counts
            // (Robolectric's device policy manager counts none), and the agent's threads (the
            // started program runs more than one; read in the text, as it follows the quotes of
            // ProcessInfo)
            assertEquals(info.toString(), 2, info.getInt("UserAccountsCount", -1));
            assertEquals(info.toString(), 0, info.getInt("FailedPasswordAttempts", -1));
            Matcher threads = Pattern.compile(";ThreadInfo=(\\d+);").matcher(text);
            assertTrue(text, threads.find() && Integer.parseInt(threads.group(1)) > 1);
            // the update flag (always off), the platform's code, the push token, the enrolment,
            // and the lock screen message, which the plain device (API 24 and up, no platform
            // signature) does not read: empty, though the lock command stored one
            assertTrue(text, text.contains(";UPD=0;"));
            assertTrue(text, text.contains(";OSType=600;"));
            assertTrue(text, text.contains(";MsgServiceID=\"push-token-7\";"));
            assertTrue(text, text.contains(";EnrollmentStatus=1;"));
            assertTrue(text, text.contains(";LockscreenMessage=\"\";"));
            client.pause();
        }
    }

    /**
     * An IPv4 address for the device on the Wi-Fi network: one its interfaces hold (the host's,
     * as the test JVM has no other), since the agent takes the active network's address only
     * where an interface holds it, or any where they hold none.
     */
    private static InetAddress deviceAddress() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLinkLocalAddress() && !address.isAnyLocalAddress()) {
                    return address;
                }
            }
        }
        return InetAddress.getByName("10.0.0.7");
    }

    /**
     * The device joins the agent's Wi-Fi profile "Corp" (with its certificates) and the network
     * becomes the active one, with a proxy and that address; a VPN runs beside it; the device
     * holds two user accounts. Answers the SSID as Android's WifiInfo gives it.
     */
    private String joinWifi(InetAddress address) throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "CaCertIssuer").withIndex(0), StorageValue.of("CN=Root"));
        settings.setValue(SettingsKey.of("Wifi", "CaCertSn").withIndex(0), StorageValue.of("01"));
        settings.setValue(SettingsKey.of("Wifi", "UserCertIssuer").withIndex(0), StorageValue.of("CN=Users"));
        settings.setValue(SettingsKey.of("Wifi", "UserCertSn").withIndex(0), StorageValue.of("0A"));
        settings.setValue(SettingsKey.of("Wifi", "SecondaryCaCerts").withIndex(0),
                StorageValue.of("[{\"CaCertIssuer\":\"CN=Root2\",\"CaCertSn\":\"02\"}]"));

        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        WifiInfo corp = ShadowWifiInfo.newInstance();
        shadowOf(corp).setSSID("Corp");
        shadowOf(corp).setBSSID("00:11:22:33:44:55");
        shadowOf(corp).setRssi(-58);
        shadowOf(wifi).setConnectionInfo(corp);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities onWifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(onWifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(network, onWifi);
        LinkProperties link = new LinkProperties();
        link.setHttpProxy(ProxyInfo.buildDirectProxy("localhost", 8080));
        link.addLinkAddress(new LinkAddress(address, 24));
        shadowOf(connectivity).setLinkProperties(network, link);
        Network vpn = ShadowNetwork.newInstance(100);
        shadowOf(connectivity).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities viaVpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(viaVpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(vpn, viaVpn);
        LinkProperties tunnel = new LinkProperties();
        tunnel.addLinkAddress(new LinkAddress(InetAddress.getByName("10.8.0.5"), 24));
        tunnel.addLinkAddress(new LinkAddress(InetAddress.getByName("fd00:8::5"), 64));
        shadowOf(connectivity).setLinkProperties(vpn, tunnel);
        AccountManager accounts = AccountManager.get(agent.application());
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("ann", "com.example.mail"));
        return wifi.getConnectionInfo().getSSID();
    }

    /**
     * The device's storage (the data directory 1000 blocks, 250 available; the mounted external
     * storage 2000 blocks, 1200 available) and the battery broadcast (57 %, charging).
     */
    private void fillDevice() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 250);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1200);
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
    }

    /** A /proc/meminfo entry's value, in kB as the kernel gives it. */
    private static long memInfoKb(String name) throws java.io.IOException {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(name + ":")) {
                return Long.parseLong(line.substring(name.length() + 1).replace("kB", "").trim());
            }
        }
        return -1;
    }

    /** The device information answer, keeping the text the server reads. */
    private static final class DeviceInfoText extends CommDeviceInfoMsg {
        private String text;

        DeviceInfoText(SnapshotStream snapshot) {
            super(snapshot);
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            text = buffer.readString();
            getDestination().parse(text);
            buffer.skip(buffer.getLimit() - buffer.getCursor());
            return true;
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
