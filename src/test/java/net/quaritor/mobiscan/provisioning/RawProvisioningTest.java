package net.quaritor.mobiscan.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.knox.net.apn.ApnSettings;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;

import agent.storage.DeviceStorageFactory;
import app.timesync.TimeSyncConfig;

import java.util.Calendar;
import java.util.List;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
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
        Intent content = new Intent()
                .setComponent(new ComponentName(agent.application(), AgentRawProvisioningBroadcastReceiver.class))
                .putExtra("Content", simpleBarcode(item))
                .putExtra("ReplyIntent", new Intent("com.example.stager.RESULT").setPackage("com.example.stager"));
        agent.application().sendBroadcast(content);
        shadowOf(Looper.getMainLooper()).idle();

        Intent answer = null;
        for (Intent sent : shadowOf(agent.application()).getBroadcastIntents()) {
            if ("com.example.stager.RESULT".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertNotNull(answer);
        assertEquals(4, answer.getIntExtra("ResultCode", -1));
        assertTrue(answer.getIntegerArrayListExtra("ResultListChunksToSend").isEmpty());
        shadowOf(agent.application()).clearBroadcastIntents();

        Intent kickoff = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(MobiscanKickoffActivity.class.getName(), kickoff.getComponent().getClassName());
        return kickoff;
    }

    /**
     * A plain (format 1) staging barcode of one block holding the text: the scan data prefix, the header (version 2,
     * the ANSI mode, lengths, format), a language code, then the text shifted and turned in eights as BlockDecoder
     * reads it back.
     */
    private static String simpleBarcode(String text) {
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
        String data = "0" + new String(shifted);
        return ";!" + (char) (32 + 8) + pair(data.length() + 10) + pair(data.length()) + (char) (32 + 1) + 'A' + data;
    }

    /** One configuration item as BlockSet reads it: its type's code, the length of its values, the values. */
    private static String item(int code, String values) {
        return String.format("%2d", code) + pair(values.length()) + values;
    }

    private static String pair(int value) {
        return "" + (char) (32 + value / 95) + (char) (32 + value % 95);
    }
}
