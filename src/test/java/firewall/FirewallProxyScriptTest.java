package firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "setfirewallproxy" and "setfirewallproxystate" on a Samsung device owner with MDM 5 (FirewallCommandModule, the
 * registry's choice there, with the iptables rules): each queues its change to the firewall and reports it to the
 * server's event log; a port of 0 or a missing state fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallProxyScriptTest {
    @Test
    public void theScriptsSetTheFirewallProxyAndItsState() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.samsungDeviceOwnerInjector();
        assertTrue(injector.getInstance(FirewallRules.class) instanceof IptablesFirewallRules);
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        List<String> logged = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            String text = ((DsMessage) message.getExtras().getObject("message")).getText();
            if (text.startsWith("Firewall")) {
                logged.add(text);
            }
        });
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("setfirewallproxy proxy.example.com 8080"));
        assertEquals(ScriptResult.OK, scripts.execute("setfirewallproxystate 1"));
        assertEquals(ScriptResult.OK, scripts.execute("setfirewallproxystate 0"));
        assertEquals(ScriptResult.FAILED, scripts.execute("setfirewallproxy proxy.example.com 0"));
        assertEquals(ScriptResult.FAILED, scripts.execute("setfirewallproxystate"));
        List<String> expected = List.of("Firewall: proxy set to proxy.example.com:8080", "Firewall enabled", "Firewall disabled");
        long deadline = System.currentTimeMillis() + 20_000;
        while (!logged.equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(expected, logged);
    }
}
