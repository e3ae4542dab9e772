package wifi.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.samsung.android.knox.net.wifi.WifiControlInfo;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;

/**
 * "apply WifiAccessRule" on a Samsung Knox device (the registry's Knox 3.3 injector: a Samsung start
 * stops earlier on Robolectric): the section's Exception entries become Knox's SSID allow list, its
 * Deny entries the deny list, and the SSID restriction is switched on; a rule the server's next
 * section drops is taken off Knox's list.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAccessRuleApplyTest {
    private static List<String> entries(List<WifiControlInfo> infos) {
        List<String> all = new ArrayList<>();
        for (WifiControlInfo info : infos) {
            all.addAll(info.entries);
        }
        return all;
    }

    @Test
    public void theRulesBecomeKnoxsSsidLists() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        // as the admin receiver reports it (the admin state is kept once asked, maybe before the line above)
        injector.getInstance(AdminContext.class).activateAdmin();
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("WifiAccessRule", "Exception1"), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("WifiAccessRule", "Deny1"), StorageValue.of("Guest"));
        settings.setValue(SettingsKey.of("WifiAccessRule", "Deny2"), StorageValue.of("Cafe"));
        WifiPolicy knox = injector.getInstance(WifiPolicy.class);

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("apply WifiAccessRule"));
        ServerCheckInTest.await(() -> entries(knox.getWifiSsidsFromBlackLists()).size() == 2);
        assertEquals(List.of("Guest", "Cafe"), entries(knox.getWifiSsidsFromBlackLists()));
        assertEquals(List.of("Corp"), entries(knox.getWifiSsidsFromWhiteLists()));
        assertTrue(knox.isWifiSsidRestrictionActive());

        // the server's next section drops the allowed SSID and one denied SSID: Knox's lists follow it
        settings.deleteSection("WifiAccessRule");
        settings.setValue(SettingsKey.of("WifiAccessRule", "Deny1"), StorageValue.of("Guest"));
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("apply WifiAccessRule"));
        // the deny list is cleared and set again, and the restriction switched on after it
        ServerCheckInTest.await(() -> entries(knox.getWifiSsidsFromBlackLists()).size() == 1
                && knox.isWifiSsidRestrictionActive());
        assertEquals(List.of("Guest"), entries(knox.getWifiSsidsFromBlackLists()));
        assertTrue(knox.getWifiSsidsFromWhiteLists().isEmpty());
    }

    /**
     * The server's next section keeps the allowed SSID and drops the denied one: clearing the deny list leaves the
     * restriction on, since the allow list still holds an entry.
     */
    @Test
    public void droppingTheDenyListKeepsTheAllowListEnforced() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        injector.getInstance(AdminContext.class).activateAdmin();
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("WifiAccessRule", "Exception1"), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("WifiAccessRule", "Deny1"), StorageValue.of("Guest"));
        WifiPolicy knox = injector.getInstance(WifiPolicy.class);
        AccessRuleHandler handler = injector.getInstance(AccessRuleHandler.class);
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("apply WifiAccessRule"));
        ServerCheckInTest.await(() -> handler.getRules(AccessRuleHandler.AccessRuleType.RULE_DENY).size() == 1);

        settings.deleteSection("WifiAccessRule");
        settings.setValue(SettingsKey.of("WifiAccessRule", "Exception1"), StorageValue.of("Corp"));
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("apply WifiAccessRule"));
        // the handler's calls hold its lock, so an empty deny list here means its clear has finished
        ServerCheckInTest.await(() -> handler.getRules(AccessRuleHandler.AccessRuleType.RULE_DENY).isEmpty());
        assertEquals(List.of("Corp"), entries(knox.getWifiSsidsFromWhiteLists()));
        assertTrue(knox.isWifiSsidRestrictionActive());
    }
}
