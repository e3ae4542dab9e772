package web.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import commands.ArgumentHandler;
import commands.ParameterQualifier;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * apply UrlBlacklist on a fully managed device: the server's URL block and allow lists (the
 * UrlBlacklist section) become Chrome's managed restrictions, under the old and the new policy
 * names. The apply command waits for the admin mode manager (put-back.py HOLD), so the section's
 * handler is reached where that command hands it on: the apply sections' map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class UrlFilterTest {
    private static final String CHROME = "com.android.chrome";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUrlListsBecomeChromesRestrictions() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ArgumentHandler urlFilter = agent.injector().getInstance(Key.get(new TypeLiteral<Map<String, ArgumentHandler>>() { },
                ParameterQualifier.class)).get("UrlBlacklist");
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute(
                "writeprivateprofstring UrlBlacklist BlackCount 2\n"
                        + "writeprivateprofstring UrlBlacklist Black0 *.example.com\n"
                        + "writeprivateprofstring UrlBlacklist Black1 games.example.org\n"
                        + "writeprivateprofstring UrlBlacklist WhiteCount 1\n"
                        + "writeprivateprofstring UrlBlacklist White0 intranet.example.com\n"));
        assertEquals(ScriptResult.OK, urlFilter.apply(new String[0]));
        Bundle chrome = dpm.getApplicationRestrictions(admin, CHROME);
        assertEquals("[\"*.example.com\",\"games.example.org\"]", chrome.getString("URLBlocklist"));
        assertEquals(chrome.getString("URLBlocklist"), chrome.getString("URLBlacklist"));
        assertEquals("[\"intranet.example.com\"]", chrome.getString("URLAllowlist"));
        assertEquals(chrome.getString("URLAllowlist"), chrome.getString("URLWhitelist"));
    }
}
