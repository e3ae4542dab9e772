package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.appcontrol.ManagedAppControlScriptTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The manual block list on the platform-signed agent (Plus50ManualBlacklistProcessor, which disables
 * and enables packages): "manualblacklist add PKG" with the list on disables the app, "remove"
 * enables it again; an allowed package keeps only itself unblocked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedAppControlScriptTest.PlatformSignedAdmin.class)
public class PlatformManualBlacklistTest {
    private static final String BLOCKED = "com.example.blocked";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aBlockedAppIsDisabledUntilRemoved() throws Exception {
        PackageManager packages = agent.application().getPackageManager();
        PackageInfo app = new PackageInfo();
        app.packageName = BLOCKED;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = BLOCKED;
        shadowOf(packages).installPackage(app);
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist on"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add " + BLOCKED));
        ServerCheckInTest.await(() -> packages.getApplicationEnabledSetting(BLOCKED) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist remove " + BLOCKED));
        ServerCheckInTest.await(() -> packages.getApplicationEnabledSetting(BLOCKED) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void anAllowedPackageLeavesAPackageWhoseNameItBeginsBlocked() throws Exception {
        PackageManager packages = agent.application().getPackageManager();
        for (String name : new String[] {BLOCKED, BLOCKED + "too"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            shadowOf(packages).installPackage(app);
        }
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist addallowed " + BLOCKED));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist on"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add " + BLOCKED));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add " + BLOCKED + "too"));
        ServerCheckInTest.await(() -> packages.getApplicationEnabledSetting(BLOCKED + "too") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getApplicationEnabledSetting(BLOCKED));
    }
}
