package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.samsung.android.knox.net.wifi.WifiAdminProfile;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "setwifiproxy", "setwifipacurl" and "resetwifiproxy" on a Samsung Knox device (the registry's Knox 3.3 injector:
 * LegacyWifiProxyModule, Samsung's proxy updater): on the pipeline, the proxy is written into the Wi-Fi profile that
 * Knox holds for the SSID (manual with its bypass list, PAC, none); for an SSID Knox has no profile for, the
 * server's event log is told the proxy could not be set.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxWifiProxyScriptTest {
    @Test
    public void theScriptsSetTheProxyOfKnoxsProfile() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        injector.getInstance(AdminContext.class).activateAdmin();
        List<String> logged = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            logged.add(((DsMessage) message.getExtras().getObject("message")).getText());
        });
        WifiPolicy knox = injector.getInstance(WifiPolicy.class);
        // the profile as the Wi-Fi profile install left it with Knox
        WifiAdminProfile corp = new WifiAdminProfile();
        corp.ssid = "Corp";
        knox.setWifiProfile(corp);
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("setwifiproxy Corp proxy.corp.test 3128 a.local,b.local"));
        // The updater sets the profile's proxy state before its host, port and bypass list.
        ServerCheckInTest.await(() -> corp.proxyState == 1 && "proxy.corp.test".equals(corp.proxyHostname)
                && corp.proxyPort == 3128 && List.of("a.local", "b.local").equals(corp.proxyBypassList));
        assertEquals("proxy.corp.test", corp.proxyHostname);
        assertEquals(3128, corp.proxyPort);
        assertEquals(List.of("a.local", "b.local"), corp.proxyBypassList);

        assertEquals(ScriptResult.OK, scripts.execute("setwifipacurl Corp http://pac.corp.test/proxy.pac"));
        ServerCheckInTest.await(() -> corp.proxyState == 2 && "http://pac.corp.test/proxy.pac".equals(corp.proxyPacUrl));
        assertEquals("http://pac.corp.test/proxy.pac", corp.proxyPacUrl);

        assertEquals(ScriptResult.OK, scripts.execute("resetwifiproxy Corp"));
        ServerCheckInTest.await(() -> corp.proxyState == 0);

        assertEquals(ScriptResult.OK, scripts.execute("setwifiproxy Guest proxy.corp.test 3128"));
        ServerCheckInTest.await(() -> logged.contains("Wi-Fi proxy for Guest could not be set"));
        assertNull(knox.getWifiProfile("Guest"));
    }
}
