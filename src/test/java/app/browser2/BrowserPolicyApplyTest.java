package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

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
 * "apply Browser" on a fully managed device: the server's Browser section becomes Chrome's managed
 * restrictions under Chrome's own names and values (JavaScript blocked, the password manager off);
 * "apply Browser wipe" takes them away and keeps what the other sections set (the URL block list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class BrowserPolicyApplyTest {
    private static final String CHROME = "com.android.chrome";

    @Rule
    public final AgentStart agent = new AgentStart();

    private void run(String script) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        agent.awaitPipeline();
    }

    @Test
    public void theBrowserSectionBecomesChromesRestrictions() throws Exception {
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);

        run("writeprivateprofstring Browser DisableJavaScript 1\n"
                + "writeprivateprofstring Browser DisablePasswordManagement 1\n"
                + "apply Browser");
        Bundle chrome = dpm.getApplicationRestrictions(admin, CHROME);
        assertEquals(chrome.toString(), 2, chrome.getInt("DefaultJavaScriptSetting"));
        assertEquals(chrome.toString(), Boolean.FALSE, chrome.get("PasswordManagerEnabled"));

        // Chrome's restrictions are one bundle for all sections: the Browser section's wipe keeps the URL block list.
        run("writeprivateprofstring UrlBlacklist BlackCount 1\n"
                + "writeprivateprofstring UrlBlacklist Black0 *.example.com\n"
                + "apply UrlBlacklist");
        assertEquals("[\"*.example.com\"]", dpm.getApplicationRestrictions(admin, CHROME).getString("URLBlocklist"));

        run("apply Browser wipe");
        chrome = dpm.getApplicationRestrictions(admin, CHROME);
        assertFalse(chrome.toString(), chrome.containsKey("DefaultJavaScriptSetting") || chrome.containsKey("PasswordManagerEnabled"));
        assertEquals(chrome.toString(), "[\"*.example.com\"]", chrome.getString("URLBlocklist"));
    }
}
