package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;
import app.util2.Password;

import com.google.inject.Key;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Snapshot items of the started program that report what the server and the user set: the
 * versions of the server's data collection and telecom rules, the use of the dynamic admin
 * password and admin mode, the user's own device name, the Android id, the Bluetooth address and
 * the security status.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotSettingsItemsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersRuleVersionsAndTheDevicesNameAndIdAreSent() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        ContentResolver resolver = agent.application().getContentResolver();
        // no rules yet: the item adds nothing
        assertEquals("not_available", snapshot.getItems().getString("DCRV"));

        // each rule (R<id>) with its sequence; a rule without one and other keys are left out
        settings.setValue(SettingsKey.of("DataCollection", "R1"), StorageValue.of("SEQ=3;ITM=-1;CS0=x"));
        settings.setValue(SettingsKey.of("DataCollection", "R7"), StorageValue.of("SEQ=12;ITM=-3"));
        settings.setValue(SettingsKey.of("DataCollection", "R9"), StorageValue.of("ITM=-5"));
        settings.setValue(SettingsKey.of("DataCollection", "S1"), StorageValue.of("SEQ=4"));
        settings.setValue(SettingsKey.of("TEM", "R2"), StorageValue.of("SEQ=5;ITM=-15"));
        // the name the user gave the device, the Android id and the Bluetooth address; the agent
        // becomes the device admin
        Settings.Global.putString(resolver, "device_name", "Ann's \"Tab\"; 2");
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, " 00a1 ");
        BluetoothAdapter bluetooth = agent.application().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setAddress("AA:BB:CC:DD:EE:01");
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        assertEquals(0, snapshot.getItems().getInt("SecurityStatus", -1) & 2);
        shadowOf(dpm).setActiveAdmin(agent.injector().getInstance(Key.get(ComponentName.class, Admin.class)));
        KeyValueStore items = snapshot.getItems();
        assertEquals(new HashSet<>(Arrays.asList("R1:3", "R7:12")), entries(items.getString("DCRV")));
        assertEquals(new HashSet<>(Arrays.asList("R2:5")), entries(items.getString("TEMRV")));
        // the snapshot's delimiter and quotes in the name are replaced; the id is trimmed
        assertEquals("Ann's ''Tab''\u037e 2", items.getString("PersonalizedDeviceName"));
        assertEquals("00a1", items.getString("SecureSettingsAndroidId"));
        assertEquals("AABBCCDDEE01", items.getString("BluetoothMac"));
        // the security status's bits: 1 rooted, 2 the device admin active
        boolean rooted = agent.get(DeviceAdministrationManager.class).isDeviceRooted();
        assertEquals((rooted ? 1 : 0) | 2, items.getInt("SecurityStatus", -1));

        // an id of zeros is no id, and Android's placeholder is no Bluetooth address
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0000 0000");
        shadowOf(bluetooth).setAddress("02:00:00:00:00:00");
        items = snapshot.getItems();
        assertEquals("not_available", items.getString("SecureSettingsAndroidId"));
        assertEquals("not_available", items.getString("BluetoothMac"));
    }

    @Test
    public void theDynamicAdminPasswordsUseIsReported() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        List<Message2> control = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe(new String[]{"net.quaritor.mobicontrol.service.Control"}, control::add);

        // without a dynamic password the flag is not sent
        KeyValueStore items = snapshot.getItems();
        assertNull(items.getString("DynamicAdminPasswordUsed"));
        assertFalse(items.getBoolean("IsAdminModeEnabled", true));

        // the server sets one: not used yet
        assertEquals(ScriptResult.OK, scripts.execute("writesecureprofstring Auth dynamicadminpassword \"day 42\""));
        assertFalse(snapshot.getItems().getBoolean("DynamicAdminPasswordUsed", true));

        // the user enters admin mode with it: the flag is set and the device information is sent
        assertTrue(adminMode.tryEnterAdminMode(Password.fromString("day 42"), System.currentTimeMillis()));
        for (int i = 0; i < 1000 && !(adminMode.isAdminMode() && sent(control, "SEND_DEVICEINFO")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(sent(control, "SEND_DEVICEINFO"));
        items = snapshot.getItems();
        assertTrue(items.getBoolean("DynamicAdminPasswordUsed", false));
        assertTrue(items.getBoolean("IsAdminModeEnabled", false));

        // a new dynamic password is not used yet
        assertEquals(ScriptResult.OK, scripts.execute("writesecureprofstring Auth dynamicadminpassword \"day 43\""));
        assertFalse(snapshot.getItems().getBoolean("DynamicAdminPasswordUsed", true));
    }

    private static boolean sent(List<Message2> messages, String action) {
        synchronized (messages) {
            for (Message2 message : new ArrayList<>(messages)) {
                if (action.equals(message.getAction())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The entries of a colon string ("key:value|key:value|"). */
    private static HashSet<String> entries(String colonString) {
        return new HashSet<>(Arrays.asList(colonString.split("\\|")));
    }
}
