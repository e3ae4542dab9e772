package net.quaritor.mobicontrol.appcontrol.command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's read_activities command on the plain device answers OK for an installed package,
 * with activities or without any, and FAILED for a package the device does not have or a line
 * without exactly one package.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivitiesScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void answersForInstalledPackagesOnly() {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.noactivities";
        shadowOf(context.getPackageManager()).installPackage(bare);

        assertEquals(ScriptResult.OK, scripts.execute("read_activities " + context.getPackageName()));
        assertEquals(ScriptResult.OK, scripts.execute("read_activities com.example.noactivities"));
        assertEquals(ScriptResult.FAILED, scripts.execute("read_activities com.example.absent"));
        assertEquals(ScriptResult.FAILED, scripts.execute("read_activities"));
    }
}
