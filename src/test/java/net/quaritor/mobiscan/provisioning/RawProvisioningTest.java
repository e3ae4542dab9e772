package net.quaritor.mobiscan.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.samsung.android.knox.net.apn.ApnSettings;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.sun.net.httpserver.HttpServer;

import agent.storage.DeviceStorageFactory;
import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.timesync.TimeSyncConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobiscan.ui.MobiscanKickoffActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Raw provisioning: another app hands the agent the content of a staging barcode (a plain one); the agent answers on
 * the app's reply intent that the configuration is complete and opens the MobiScan kickoff screen, which applies it
 * (a time zone), or, while the device is being set up, keeps its enrolment id.
 */
@RunWith(RobolectricTestRunner.class)
public class RawProvisioningTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAppsStagingContentIsAnsweredAndApplied() throws Exception {
        agent.injector();

        // During setup (the device not provisioned yet) the kickoff keeps only the enrolment id, for the enrolment.
        MobiscanKickoffActivity setup = Robolectric.buildActivity(MobiscanKickoffActivity.class,
                provision(item(27, "ABC123~~~~true~"))).setup().get();
        assertTrue(setup.isFinishing());
        assertEquals("ABC123", new DeviceStorageFactory(agent.application()).resolveDefault("enrollment_input")
                .getString("enrollment_id_input", null));

        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);
        Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(31, "America/Toronto~Eastern Time"))).setup();
        TimeSyncConfig timeSync = agent.get(TimeSyncConfig.class);
        for (int i = 0; i < 200 && !"America/Toronto".equals(timeSync.getDstTimeZoneName()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("America/Toronto", timeSync.getDstTimeZoneName());
    }

    /** A staged Wi-Fi switch (item 14: an unused value, then the state) turns Wi-Fi off on a provisioned device. */
    @Test
    public void aStagedWifiSwitchTurnsWifiOff() throws Exception {
        agent.injector();
        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);
        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);

        Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(14, "Wifi~0"))).setup();
        for (int i = 0; i < 1000 && wifi.isWifiEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(wifi.isWifiEnabled());
    }

    /**
     * A staged Wi-Fi network (item 26: the SSID, security 2 (WPA), the password, no proxy) is added to the device's
     * networks with its password on a provisioned device.
     */
    @Test
    public void aStagedWpaNetworkIsAdded() throws Exception {
        agent.injector();
        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);
        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);

        Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(26, "Depot~2~secret123~0"))).setup();
        for (int i = 0; i < 1000 && wifi.getConfiguredNetworks().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Depot\"", networks.get(0).SSID);
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
    }

    /**
     * A staged EAP network whose values end with its certificate kind (PEAP, MSCHAPV2, no prompt, the user and
     * password, a CA certificate named by no serial) is added.
     */
    @Test
    public void aStagedEapNetworkEndingWithItsCertificateKindIsAdded() throws Exception {
        agent.injector();
        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);
        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);

        Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(26, "Corp~4~0~3~0~alice~pw~root"))).setup();
        for (int i = 0; i < 1000 && wifi.getConfiguredNetworks().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Corp\"", networks.get(0).SSID);
    }

    /**
     * A staged APN (item 28) on a Samsung device owner is made through the Knox APN policy with its proxy and its
     * MMS server, each given as host:port.
     */
    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void aStagedApnKeepsItsProxyAndMmsServer() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ApnSettingsPolicy policy = agent.get(ApnSettingsPolicy.class);
        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);

        try {
            Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(28,
                    "Depot~internet.example~310~260~default~0~~1~~~~proxy.example:8080~~mms.example:8514~0"))).setup();
            for (int i = 0; i < 1000 && policy.getApnList().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, policy.getApnList().size());
            ApnSettings apn = policy.getApnList().get(0);
            assertEquals("internet.example", apn.getApn());
            assertEquals("proxy.example", apn.getProxy());
            assertEquals("8080", apn.getPort());
            assertEquals("mms.example", apn.getMmsc());
            assertEquals("8514", apn.getMmsPort());
        } finally {
            // the device's APN list outlives the program: the next test starts without it
            for (ApnSettings apn : policy.getApnList()) {
                policy.deleteApn(apn.getId());
            }
        }
    }

    /**
     * A staged date (item 33: year, month, day) on a device owner sets the device's clock to that day, through the
     * device policy's setTime (which Robolectric's DevicePolicyManager does not record: {@link DeviceTimeShadow}).
     */
    @Test
    @Config(application = AfwDeviceOwnerApplication.class, shadows = DeviceTimeShadow.class)
    public void aStagedDateSetsTheDeviceDate() throws Exception {
        DeviceTimeShadow.time = -1;
        agent.injector();
        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);

        Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(33, "2030~5~17"))).setup();
        for (int i = 0; i < 1000 && DeviceTimeShadow.time == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(DeviceTimeShadow.time);
        assertEquals(2030, set.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, set.get(Calendar.MONTH));
        assertEquals(17, set.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A staged resource download (item 29: the protocol, 1 for HTTP, the server's folder, a count and that many file
     * names, the destination folder) fetches each named file from the server into the destination on a provisioned
     * device.
     */
    @Test
    public void aStagedDownloadFetchesEachNamedFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", exchange -> {
            byte[] body = ("content of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            agent.injector();
            Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);
            // on a network with internet access, with room for the files
            ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            File folder = new File(agent.application().getFilesDir(), "staged");
            ShadowStatFs.registerStats(folder, 1000, 1000, 1000);

            Robolectric.buildActivity(MobiscanKickoffActivity.class, provision(item(29, "1~http://127.0.0.1:"
                    + server.getAddress().getPort() + "/files~2~readme.txt~setup.ini~" + folder.getPath()))).setup();
            File readme = new File(folder, "readme.txt");
            File setup = new File(folder, "setup.ini");
            for (int i = 0; i < 1000 && !("content of /files/readme.txt".equals(read(readme))
                    && "content of /files/setup.ini".equals(read(setup))); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("content of /files/readme.txt", read(readme));
            assertEquals("content of /files/setup.ini", read(setup));
        } finally {
            server.stop(0);
        }
    }

    /**
     * What the receiver refuses: a reply intent without content is answered "content not specified" (0); content that is
     * no staging barcode, and a staging barcode of another format version, are answered "invalid configuration" (1)
     * with their reasons and open no kickoff; a reply intent aimed at the agent itself, and any content once the agent
     * is configured (enrolled), get no answer.
     */
    @Test
    public void contentOutsideAStagingSetIsRefused() {
        agent.injector();
        shadowOf(agent.application()).clearBroadcastIntents();

        assertEquals(0, answer(null, "com.example.stager").getIntExtra("ResultCode", -1));
        Intent notABarcode = answer("ABC123", "com.example.stager");
        assertEquals(1, notABarcode.getIntExtra("ResultCode", -1));
        assertEquals("Invalid barcode", notABarcode.getStringExtra("ResultMessage"));
        Intent otherVersion = answer(simpleBarcode(1, item(31, "America/Toronto~Eastern Time")), "com.example.stager");
        assertEquals(1, otherVersion.getIntExtra("ResultCode", -1));
        assertEquals("Barcode of an unsupported version", otherVersion.getStringExtra("ResultMessage"));
        assertNull(shadowOf(agent.application()).getNextStartedActivity());
        shadowOf(agent.application()).clearBroadcastIntents();

        assertNull(answer(simpleBarcode(item(27, "ABC123~~~~true~")), agent.application().getPackageName()));
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("ds.example.invalid:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("Shelf 12");
        assertNull(answer(simpleBarcode(item(27, "ABC123~~~~true~")), "com.example.stager"));
        assertNull(shadowOf(agent.application()).getNextStartedActivity());
    }

    /**
     * An encrypted staging set (format 6, AES-GCM with a password): the kickoff asks for the password, and one that
     * does not decrypt the set is refused with the decryption error, as a toast and on the password prompt, which
     * shows again.
     */
    @Test
    public void aPasswordThatDoesNotDecryptTheSetIsRefused() {
        agent.injector();
        Settings.Secure.putInt(agent.application().getContentResolver(), "device_provisioned", 1);
        byte[] sealed = new byte[12 + 16 + 16]; // nonce, tag and text that no key made from "wrong" opens
        new Random(7).nextBytes(sealed);

        Robolectric.buildActivity(MobiscanKickoffActivity.class,
                provisionBarcode(barcode(2, 6, Base64.getEncoder().encodeToString(sealed)))).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.input_password)).setText("wrong");
        ViewGroup buttons = prompt.findViewById(R.id.buttonsContainer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView button = buttons.getChildAt(i).findViewById(R.id.text);
            if (agent.application().getString(android.R.string.ok).contentEquals(button.getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        String failed = agent.application().getString(R.string.mobiscan_decryption_failed);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        assertEquals(failed, String.valueOf(((TextInputLayout) again.findViewById(R.id.input_password_layout)).getError()));
    }

    private static String read(File file) throws java.io.IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Records the time a device owner sets, which Robolectric's DevicePolicyManager drops. */
    @Implements(DevicePolicyManager.class)
    public static class DeviceTimeShadow extends ShadowDevicePolicyManager {
        public static volatile long time = -1;

        @Implementation
        protected boolean setTime(ComponentName admin, long millis) {
            time = millis;
            return true;
        }
    }

    /**
     * Hands the agent's receiver a one-barcode staging set holding the item, as another app does, checks the answer
     * on its reply intent (the set is complete, no barcode missing) and returns the kickoff screen it opened.
     */
    private Intent provision(String item) {
        return provisionBarcode(simpleBarcode(item));
    }

    /** As {@link #provision(String)}, for a whole staging barcode. */
    private Intent provisionBarcode(String barcode) {
        Intent answer = answer(barcode, "com.example.stager");
        assertNotNull(answer);
        assertEquals(4, answer.getIntExtra("ResultCode", -1));
        assertTrue(answer.getIntegerArrayListExtra("ResultListChunksToSend").isEmpty());
        shadowOf(agent.application()).clearBroadcastIntents();

        Intent kickoff = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(MobiscanKickoffActivity.class.getName(), kickoff.getComponent().getClassName());
        return kickoff;
    }

    /**
     * Hands the agent's receiver the content (none when null) with a reply intent to the package, as another app does,
     * and returns the answer broadcast on that intent, null when none was sent.
     */
    private Intent answer(String content, String replyPackage) {
        Intent provisioning = new Intent()
                .setComponent(new ComponentName(agent.application(), AgentRawProvisioningBroadcastReceiver.class))
                .putExtra("ReplyIntent", new Intent("com.example.stager.RESULT").setPackage(replyPackage));
        if (content != null) {
            provisioning.putExtra("Content", content);
        }
        agent.application().sendBroadcast(provisioning);
        shadowOf(Looper.getMainLooper()).idle();

        Intent answer = null;
        for (Intent sent : shadowOf(agent.application()).getBroadcastIntents()) {
            if ("com.example.stager.RESULT".equals(sent.getAction())) {
                answer = sent;
            }
        }
        return answer;
    }

    /** A plain staging barcode of the format version 2 that BarcodeDecoder reads. */
    private static String simpleBarcode(String text) {
        return simpleBarcode(2, text);
    }

    /**
     * A plain (format 1) staging barcode of one block holding the text: the scan data prefix, the header (the version,
     * the ANSI mode, lengths, format), a language code, then the text shifted and turned in eights as BlockDecoder
     * reads it back.
     */
    private static String simpleBarcode(int version, String text) {
        char[] shifted = new char[text.length()];
        int shift = 45;
        for (int i = 0; i < text.length(); i++) {
            if (shift > 90) {
                shift = 32;
            }
            int c = text.charAt(i) + shift;
            shifted[i] = (char) (c > 126 ? c - 95 : c);
            shift += 2;
        }
        for (int block = 0; shifted.length - block >= 8; block += 8) {
            for (int i = 0; i < 4; i++) {
                char swap = shifted[block + i];
                shifted[block + i] = shifted[block + 7 - i];
                shifted[block + 7 - i] = swap;
            }
        }
        return barcode(version, 1, "0" + new String(shifted));
    }

    /**
     * A staging barcode of one block: the scan data prefix, the header (the version, the ANSI mode, lengths, the
     * format), then the data.
     */
    private static String barcode(int version, int format, String data) {
        return ";!" + (char) (32 + (version << 2)) + pair(data.length() + 10) + pair(data.length()) + (char) (32 + format) + 'A' + data;
    }

    /** One configuration item as BlockSet reads it: its type's code, the length of its values, the values. */
    private static String item(int code, String values) {
        return String.format("%2d", code) + pair(values.length()) + values;
    }

    private static String pair(int value) {
        return "" + (char) (32 + value / 95) + (char) (32 + value % 95);
    }
}
