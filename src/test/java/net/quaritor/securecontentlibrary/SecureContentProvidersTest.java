package net.quaritor.securecontentlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import net.quaritor.mobicontrol.admin.Admin;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.provider.PrivateKeyChainProvider;
import app.provider.WifiOperationHandler;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Key;

import certificate.CertificateDataSource;
import certificate.CertificateMetadata;
import certificate.CertificateOrigin;
import certificate.ClientCertImportTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The secure content library's providers (in the manifest) serve only apps that the server allowed
 * for the provider's permission: files through the file content provider, the time zone through
 * the date and time provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureContentProvidersTest {
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void allowedAppsUseTheProvidersAndOthersAreRefused() throws Exception {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.caller 0a1b2c3d FileContent"));
        ContentResolver resolver = agent.application().getContentResolver();

        File file = new File(agent.application().getFilesDir(), "report.txt");
        Uri uri = Uri.parse("content://net.quaritor.mobicontrol.fileContent" + file.getAbsolutePath());
        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.openFileDescriptor(uri, "w"));
        assertFalse(file.exists());

        // Writing creates the file; reading gives back what was written; delete removes it.
        ShadowBinder.setCallingUid(CALLER_UID);
        // The streams close the descriptors (closing a ParcelFileDescriptor needs java.io opened to
        // Robolectric).
        ParcelFileDescriptor out = resolver.openFileDescriptor(uri, "w");
        try (FileOutputStream stream = new FileOutputStream(out.getFileDescriptor())) {
            stream.write("inventory".getBytes(StandardCharsets.UTF_8));
        }
        ParcelFileDescriptor in = resolver.openFileDescriptor(uri, "r");
        try (FileInputStream stream = new FileInputStream(in.getFileDescriptor())) {
            assertEquals("inventory", new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        ShadowBinder.setCallingUid(STRANGER_UID);
        assertEquals(0, resolver.delete(uri, null, null));
        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(file.exists());

        // The time zone needs the settings permission; this device cannot set it.
        Uri dateTime = Uri.parse("content://net.quaritor.mobicontrol.configureDateTime");
        ContentValues zone = new ContentValues();
        zone.put("timezone_id", "Europe/Berlin");
        assertNull(resolver.insert(dateTime, zone));
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.caller 0a1b2c3d SettingsConfig"));
        assertEquals(Uri.parse("timeZoneConfigNotUpdated"), resolver.insert(dateTime, zone));
    }

    @Test
    public void aVerifiedAppSetsTheScreen() throws Exception {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d SettingsConfig"));
        ContentResolver resolver = agent.application().getContentResolver();
        Uri screen = Uri.parse("content://net.quaritor.mobicontrol.configureScreen");
        ContentValues values = new ContentValues();
        values.put("screen_timeout", 60000L);
        values.put("accelerometer_rotation", false);

        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.insert(screen, values));
        assertNull(Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT));

        // The screen-off timeout and the auto-rotation go to the system settings.
        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals(Uri.parse("uri"), resolver.insert(screen, values));
        assertEquals("60000", Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        // Values it does not know change nothing.
        ContentValues unknown = new ContentValues();
        unknown.put("font_scale", 2);
        assertNull(resolver.insert(screen, unknown));
    }

    @Test
    public void aVerifiedAppAsksForAccessibilityPolling() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d SettingsConfig"));
        ContentResolver resolver = agent.application().getContentResolver();
        Uri settings = Uri.parse("content://net.quaritor.mobicontrol.accessibilitySettings");

        ShadowBinder.setCallingUid(STRANGER_UID);
        assertEquals("ERROR_UNVERIFIED_CALLER", single(resolver.query(settings, null, null, new String[] {"start_accessibility"}, null), "KEY"));

        // Outside a kiosk the app may change accessibility itself: no polling. In the kiosk the
        // plain device polls nothing either (its polling module is the disabled one).
        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals("false", single(resolver.query(settings, null, null, new String[] {"start_accessibility"}, null), "action_result"));
        agent.get(net.quaritor.mobicontrol.lockdown.LockdownSettingsStore.class).setLockdownEnabled(true);
        assertEquals("false", single(resolver.query(settings, null, null, new String[] {"start_accessibility"}, null), "action_result"));
        assertEquals("false", single(resolver.query(settings, null, null, new String[] {"stop_accessibility"}, null), "action_result"));
    }

    @Test
    public void aVerifiedAppManagesWifi() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d SettingsConfig"));
        ContentResolver resolver = agent.application().getContentResolver();
        WifiManager wifi = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        Uri provider = Uri.parse("content://net.quaritor.mobicontrol.configureWifi");

        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.query(Uri.withAppendedPath(provider, "enable_wifi"), null, null, new String[] {"true"}, null));
        assertFalse(wifi.isWifiEnabled());

        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals("true", single(resolver.query(Uri.withAppendedPath(provider, "enable_wifi"), null, null, new String[] {"true"}, null), "boolean_action_result"));
        assertTrue(wifi.isWifiEnabled());
        ContentValues office = new ContentValues();
        office.put("ssid_key", "Office");
        office.put("password_key", "secret-pass");
        office.put(WifiOperationHandler.securityTypeInputKey, 2);
        assertEquals(Uri.parse("uri"), resolver.insert(Uri.withAppendedPath(provider, "add_network"), office));
        assertEquals("\"Office\"", single(resolver.query(Uri.withAppendedPath(provider, "get_configured_networks"), null, null, null, null), "ssid"));

        // With Wi-Fi profiles disabled by feature control, an app adds no network.
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("DeviceFeature").withKey("DisableWifiProfiles"), StorageValue.of(true));
        ContentValues guest = new ContentValues();
        guest.put("ssid_key", "Guest");
        resolver.insert(Uri.withAppendedPath(provider, "add_network"), guest);
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void anAppAddsAnEapNetworkWithoutAPhase2Method() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d SettingsConfig"));
        WifiManager wifi = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        Uri provider = Uri.parse("content://net.quaritor.mobicontrol.configureWifi");
        ShadowBinder.setCallingUid(CALLER_UID);
        ContentValues lab = new ContentValues();
        lab.put("ssid_key", "Lab");
        lab.put("password_key", "lab-pass");
        lab.put(WifiOperationHandler.securityTypeInputKey, 6);
        lab.put("network_eap_method_key", "PEAP");
        lab.put("network_identity_key", "alice");
        agent.application().getContentResolver().insert(Uri.withAppendedPath(provider, "add_network"), lab);
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void aVerifiedAppScansForBluetoothDevices() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        shadowOf(agent.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d SettingsConfig"));
        ContentResolver resolver = agent.application().getContentResolver();
        Uri scan = Uri.parse("content://net.quaritor.mobicontrol.configureBluetooth/start_scan");
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("net.quaritor.securecontentlibrary.bluetooth.device.action.FOUND");
        filter.addAction("net.quaritor.securecontentlibrary.bluetooth.adapter.action.DISCOVERY_FINISHED");
        agent.application().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                heard.add(device != null ? device.getAddress() : "finished");
            }
        }, filter);

        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.query(scan, null, null, null, null, new CancellationSignal()));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // The scan starts; what the device's discovery finds, and its end, go to the app.
        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals("true", single(resolver.query(scan, null, null, null, null, new CancellationSignal()), "boolean_action_result"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        agent.application().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        agent.application().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("00:11:22:33:44:55", "finished"), heard);
        // An operation it does not serve answers nothing.
        assertNull(resolver.query(Uri.parse("content://net.quaritor.mobicontrol.configureBluetooth/pair"), null, null, null, null, new CancellationSignal()));
    }

    @Test
    public void aVerifiedAppReadsDeviceInformation() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d DeviceInfo,NetworkInfo,UsageInfo"));
        ContentResolver resolver = agent.application().getContentResolver();
        Uri info = Uri.parse("content://net.quaritor.mobicontrol.deviceInfo");
        TelephonyManager telephony = (TelephonyManager) agent.application().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().build()));
        UsageStatsManager usage = (UsageStatsManager) agent.application().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.game")
                .setTimeStamp(5000L).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).setAppStandbyBucket(10).build());

        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.query(Uri.withAppendedPath(info, "device_info"), null, null, null, null));

        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals("false", value(resolver.query(Uri.withAppendedPath(info, "device_info"), null, null, null, null), "isEnrolled"));
        ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 1000, 400, 250);
        assertEquals("4096000", value(resolver.query(Uri.withAppendedPath(info, "memory_info"), null, null, null, null), "internalStorageTotal"));
        assertEquals("lte", single(resolver.query(Uri.withAppendedPath(info, "cell_info"), null, null, null, null), "device_info_key"));
        Cursor history = resolver.query(Uri.withAppendedPath(info, "usage_history"), null, null, new String[] {"0", "10000"}, null);
        assertEquals("com.example.game", single(history, "packageName"));
        // Hardware information needs its own permission.
        assertNull(resolver.query(Uri.withAppendedPath(info, "hardware_info"), null, null, null, null));
    }

    /** The key chain helper answers an alias with an open cursor holding the stored PKCS#12 file's key. */
    @Test
    public void theKeyChainOfAStoredCertificateCanBeRead() throws Exception {
        byte[] p12 = Base64.getDecoder().decode(ClientCertImportTest.P12);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(p12), "secret".toCharArray());
        X509Certificate client = (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
        CertificateDataSource inventory = agent.get(CertificateDataSource.class);
        CertificateMetadata metadata = new CertificateMetadata("device-7", client, CertificateOrigin.MANAGED);
        inventory.update(metadata);
        inventory.save(metadata, p12, "secret");

        Cursor cursor = agent.get(PrivateKeyChainProvider.class)
                .query(Uri.parse("content://net.quaritor.mobicontrol.clientCertificate/private_key_chain"), new String[] {"device-7"});
        assertFalse(cursor.isClosed());
        assertEquals(client.getPublicKey().getAlgorithm(), single(cursor, "algorithm"));
    }

    private static String value(Cursor cursor, String key) {
        try {
            while (cursor.moveToNext()) {
                if (key.equals(cursor.getString(0))) {
                    return cursor.getString(1);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aVerifiedAppResetsThePasscode() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager policy = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(admin);
        ContentResolver resolver = agent.application().getContentResolver();
        Uri passcode = Uri.parse("content://net.quaritor.mobicontrol.clearPasscode");
        Bundle request = new Bundle();
        request.putString("newPassword", "1357");

        // Not allowed for ResetPasscode: nothing is reset.
        ShadowBinder.setCallingUid(CALLER_UID);
        assertFalse(resolver.call(passcode, "resetPassword", null, request).getBoolean("result"));
        assertNull(shadowOf(policy).getLastSetPassword());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d ResetPasscode"));
        ShadowBinder.setCallingUid(CALLER_UID);
        assertTrue(resolver.call(passcode, "resetPassword", null, request).getBoolean("result"));
        assertEquals("1357", shadowOf(policy).getLastSetPassword());
        // another method, or no password, resets nothing
        assertFalse(resolver.call(passcode, "clear", null, request).getBoolean("result"));
        assertFalse(resolver.call(passcode, "resetPassword", null, new Bundle()).getBoolean("result"));
    }

    private static String single(Cursor cursor, String column) {
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            cursor.close();
        }
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
