package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The server unenrols a fully managed device ("__agentwipe"): the Chrome policies that the Browser, ChromeProxy and
 * UrlBlacklist sections put into Chrome's managed restrictions go with the agent's wipe (each policy's agent-wipe
 * listener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ChromePolicyUnenrolTest {
    private static final String CHROME = "com.android.chrome";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentTakesChromesPoliciesAway() throws Exception {
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Browser DisableJavaScript 1\n"
                + "writeprivateprofstring ChromeProxy ProxyMode 3\n"
                + "writeprivateprofstring ChromeProxy ProxyServer proxy.example.com:8080\n"
                + "writeprivateprofstring UrlBlacklist BlackCount 1\n"
                + "writeprivateprofstring UrlBlacklist Black0 *.example.com\n"
                + "apply Browser\napply ChromeProxy\napply UrlBlacklist"));
        agent.awaitPipeline();
        Bundle chrome = dpm.getApplicationRestrictions(admin, CHROME);
        assertTrue(chrome.toString(), chrome.containsKey("DefaultJavaScriptSetting") && chrome.containsKey("ProxySettings")
                && chrome.containsKey("URLBlocklist"));

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> {
            Bundle now = dpm.getApplicationRestrictions(admin, CHROME);
            return !now.containsKey("DefaultJavaScriptSetting") && !now.containsKey("ProxySettings")
                    && !now.containsKey("URLBlocklist") && !now.containsKey("URLBlacklist");
        });
        service.destroy();
    }
}
