package bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * apply WebBookmark on a fully managed device: the server's bookmarks (the WebBookmark section)
 * become Chrome's managed bookmarks, on the agent's task pipeline. The apply command waits for the
 * admin mode manager (put-back.py HOLD), so the section's handler is reached where that command
 * hands it on: the apply sections' map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class WebBookmarkTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theBookmarksBecomeChromesManagedBookmarks() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ArgumentHandler webBookmark = agent.injector().getInstance(Key.get(new TypeLiteral<Map<String, ArgumentHandler>>() { },
                ParameterQualifier.class)).get("WebBookmark");
        Application app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute(
                "writeprivateprofstring WebBookmark Count 1\n"
                        + "writeprivateprofstring WebBookmark Uri0 https://intranet.example.com/\n"
                        + "writeprivateprofstring WebBookmark Title0 Intranet\n"));
        assertEquals(ScriptResult.OK, webBookmark.apply(new String[0]));
        String bookmarks = null;
        for (int i = 0; i < 100 && bookmarks == null; i++) {
            Thread.sleep(50);
            bookmarks = dpm.getApplicationRestrictions(admin, "com.android.chrome").getString("ManagedBookmarks");
        }
        assertTrue(bookmarks, bookmarks.contains("https://intranet.example.com/"));
        assertTrue(bookmarks, bookmarks.contains("Intranet"));
    }
}
