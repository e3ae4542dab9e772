package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.Collections;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.tethering.AllTetheringRestrictionTest;

/**
 * "kill_application PKG" on the platform-signed agent (its app-control module,
 * PlusApplicationControlModule): a running app is force-stopped; an installed app that is not
 * running is left alone and the command still succeeds; an unknown package or no argument fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class KillApplicationScriptTest {
    private static final String RUNNING = "com.example.running";
    private static final String IDLE = "com.example.idle";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void killApplicationForceStopsARunningApp() {
        ScriptService scripts = agent.get(ScriptService.class);
        for (String name : new String[] {RUNNING, IDLE}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            shadowOf(agent.application().getPackageManager()).installPackage(app);
        }
        ActivityManager activityManager = agent.application().getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RUNNING;
        process.pkgList = new String[] {RUNNING};
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));

        assertEquals(ScriptResult.OK, scripts.execute("kill_application " + RUNNING));
        assertTrue(shadowOf(activityManager).isPackageForceStopped(RUNNING));

        assertEquals(ScriptResult.OK, scripts.execute("kill_application " + IDLE));
        assertFalse(shadowOf(activityManager).isPackageForceStopped(IDLE));

        assertEquals(ScriptResult.FAILED, scripts.execute("kill_application com.example.missing"));
        assertEquals(ScriptResult.FAILED, scripts.execute("kill_application"));
    }
}
