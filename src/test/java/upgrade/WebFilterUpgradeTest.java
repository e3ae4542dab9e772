package upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.PreferenceEditor;
import app.util2.ValueLookup;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An Android Enterprise agent updated from version 151599999 or older (the last one before the Chrome web filter's
 * present form) applies the web filter that it keeps again at its first start: the update's announcement
 * (MdmDeviceAdminLifecycleListener, AGENT_UPGRADED) makes WebFilterUpgradeHandler put the kept URL lists into Chrome's
 * managed restrictions, with no apply from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class WebFilterUpgradeTest {
    private static final String CHROME = "com.android.chrome";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAgentUpdatedFromAnOldVersionGivesChromeItsWebFilterAgain() throws Exception {
        // The old agent's web filter, kept in its settings (applied by the old agent, not by this one).
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring UrlBlacklist BlackCount 1\nwriteprivateprofstring UrlBlacklist Black0 *.example.com"));
        assertFalse(chromeRestrictions().containsKey("URLBlocklist"));
        // The old agent's version code.
        agent.get(ValueLookup.class).resolveDefault("admin").apply(new PreferenceEditor(false).putInt("enabled", 151599999));

        agent.restart();
        agent.injector();

        ServerCheckInTest.await(() -> chromeRestrictions().containsKey("URLBlocklist"));
    }

    private Bundle chromeRestrictions() {
        Context app = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.getApplicationRestrictions(new ComponentName(app, DeviceAdminAdapter.class), CHROME);
    }
}
