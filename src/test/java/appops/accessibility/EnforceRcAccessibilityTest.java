package appops.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.policy.AccessibilityPrefs;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "enforce_rcaccessibility" on an Android Enterprise managed device (AccessibilityScriptModule):
 * "1" stores the enforcement (the remote control plug-in is absent, so the user is told and the
 * agent does not restart); no argument fails and leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EnforceRcAccessibilityTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void enforceRcAccessibilityStoresTheEnforcement() {
        ScriptService scripts = agent.get(ScriptService.class);
        AccessibilityPrefs prefs = agent.get(AccessibilityPrefs.class);
        assertFalse(prefs.isEnforceRcAccessibility());

        assertEquals(ScriptResult.FAILED, scripts.execute("enforce_rcaccessibility"));
        assertFalse(prefs.isEnforceRcAccessibility());

        assertEquals(ScriptResult.OK, scripts.execute("enforce_rcaccessibility 1"));
        assertTrue(prefs.isEnforceRcAccessibility());
    }
}
