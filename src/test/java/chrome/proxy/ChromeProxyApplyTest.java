package chrome.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "apply ChromeProxy" on a fully managed device: the server's ChromeProxy section (a fixed proxy
 * server with a bypass list) becomes Chrome's managed proxy settings; "apply ChromeProxy wipe"
 * takes them away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ChromeProxyApplyTest {
    private static final String CHROME = "com.android.chrome";

    @Rule
    public final AgentStart agent = new AgentStart();

    private void run(String script) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        agent.awaitPipeline();
    }

    @Test
    public void theProxySectionBecomesChromesProxySettings() throws Exception {
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);

        run("writeprivateprofstring ChromeProxy ProxyMode 3\n"
                + "writeprivateprofstring ChromeProxy ProxyServer proxy.example.com:8080\n"
                + "writeprivateprofstring ChromeProxy ProxyBypassList *.local\n"
                + "apply ChromeProxy");
        assertEquals("{\"ProxyMode\":\"fixed_servers\",\"ProxyServer\":\"proxy.example.com:8080\",\"ProxyBypassList\":\"*.local\"}",
                dpm.getApplicationRestrictions(admin, CHROME).getString("ProxySettings"));

        run("apply ChromeProxy wipe");
        assertFalse(dpm.getApplicationRestrictions(admin, CHROME).containsKey("ProxySettings"));
    }
}
