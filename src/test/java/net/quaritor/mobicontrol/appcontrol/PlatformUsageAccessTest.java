package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;

import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.tethering.AllTetheringRestrictionTest;

/**
 * The platform-signed agent gives itself usage access through app ops: "identify_activity", which
 * reads the foreground activity from the usage stats, first sets the agent's usage stats app op to
 * allowed, with no prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class PlatformUsageAccessTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void identifyActivityGrantsTheAgentUsageAccess() {
        AppOpsManager appOps = agent.application().getSystemService(AppOpsManager.class);
        String agentPackage = agent.application().getPackageName();
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), agentPackage, AppOpsManager.MODE_IGNORED);

        agent.get(ScriptService.class).execute("identify_activity");
        assertEquals(AppOpsManager.MODE_ALLOWED,
                appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), agentPackage));
    }
}
