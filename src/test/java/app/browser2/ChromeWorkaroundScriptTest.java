package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
 * "apply_temporary_chrome_workaround" on a fully managed device: the TemporaryChromeWorkaround
 * section's values become Chrome's managed restrictions, each written as the type that Chrome's
 * manifest declares for its key; a key Chrome does not declare is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = ChromeManifestRestrictionsShadow.class)
public class ChromeWorkaroundScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSectionBecomesChromesRestrictionsByDeclaredType() {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring TemporaryChromeWorkaround PasswordManagerEnabled 0\n"
                        + "writeprivateprofstring TemporaryChromeWorkaround HomepageLocation https://intranet.example\n"
                        + "writeprivateprofstring TemporaryChromeWorkaround DefaultJavaScriptSetting 2\n"
                        + "writeprivateprofstring TemporaryChromeWorkaround NoSuchChromePolicy 1\n"
                        + "apply_temporary_chrome_workaround"));

        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        Bundle chrome = dpm.getApplicationRestrictions(new ComponentName(agent.application(), DeviceAdminAdapter.class), "com.android.chrome");
        assertEquals(chrome.toString(), Boolean.FALSE, chrome.get("PasswordManagerEnabled"));
        assertEquals(chrome.toString(), "https://intranet.example", chrome.get("HomepageLocation"));
        assertEquals(chrome.toString(), 2, chrome.get("DefaultJavaScriptSetting"));
        assertFalse(chrome.toString(), chrome.containsKey("NoSuchChromePolicy"));
    }
}
