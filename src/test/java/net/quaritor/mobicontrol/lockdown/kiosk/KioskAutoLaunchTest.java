package net.quaritor.mobicontrol.lockdown.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import app.script.ScriptResult;
import app.script.ScriptService;

/**
 * The kiosk's auto-launch item: a menu item flagged to launch by itself (MnuFlagN) starts when the
 * lockdown opens the kiosk: the lockdown starts the kiosk screen with auto-launch enabled, the
 * screen asks AutoLaunchManager, which (once the lockdown has started) sends the screen the first
 * flagged item's URI, and the screen launches it. It launches once a lockdown: the kiosk turned off
 * and on again launches it again.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskAutoLaunchTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ShadowApplication app;

    private ScriptResult script(String line) {
        return agent.get(ScriptService.class).execute(line);
    }

    /** Waits (up to about 20 s, idling the main looper) for the next started activity of the class or package. */
    private Intent awaitStarted(String name) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Intent started;
            while ((started = app.getNextStartedActivity()) != null) {
                ComponentName component = started.getComponent();
                if (component != null && (name.equals(component.getClassName()) || name.equals(component.getPackageName()))) {
                    return started;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The kiosk opened by the lockdown, then the app its flagged item names, started through the kiosk. */
    private void assertTheKioskAutoLaunches() throws InterruptedException {
        Intent kioskIntent = awaitStarted(KioskActivity.class.getName());
        assertNotNull("the lockdown opened no kiosk", kioskIntent);
        assertTrue(kioskIntent.getBooleanExtra("enable_auto_launch", false));
        ActivityController<KioskActivity> kiosk = Robolectric.buildActivity(KioskActivity.class, kioskIntent).setup();

        Intent autoLaunch = awaitStarted(KioskActivity.class.getName());
        assertNotNull("the kiosk was not asked to auto-launch", autoLaunch);
        assertTrue(autoLaunch.getBooleanExtra("perform_auto_launch", false));
        assertEquals("launch://com.example.app", autoLaunch.getStringExtra("auto_launch_uri"));

        kiosk.newIntent(autoLaunch);
        Intent launched = awaitStarted("com.example.app");
        assertNotNull("the flagged item's app did not start", launched);
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"), launched.getComponent());
        kiosk.pause().stop().destroy();
    }

    @Test
    public void theFlaggedMenuItemStartsWhenTheLockdownOpensTheKiosk() throws Exception {
        ShadowPackageManager packages = shadowOf(agent.application().getPackageManager());
        for (String name : new String[] {"com.example.app", "com.example.other"}) {
            ComponentName main = new ComponentName(name, name + ".Main");
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = name;
            installed.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
            packages.installPackage(installed);
            packages.addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, launcher);
        }
        agent.enableAdmin();
        app = shadowOf(agent.application());

        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk orientation 0"));
        // two items, the second flagged to launch by itself
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuNum 2"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuNm0 Other"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuPr0 launch://com.example.other"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuNm1 App"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuPr1 launch://com.example.app"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuFlag1 1"));
        while (app.getNextStartedActivity() != null) { }

        assertEquals(ScriptResult.OK, script("notify kiosk on"));
        agent.awaitPipeline();
        assertTheKioskAutoLaunches();

        // the lockdown's end clears the launch; the next lockdown launches the item again
        assertEquals(ScriptResult.OK, script("notify kiosk off"));
        agent.awaitPipeline();
        while (app.getNextStartedActivity() != null) { }
        assertEquals(ScriptResult.OK, script("notify kiosk on"));
        agent.awaitPipeline();
        assertTheKioskAutoLaunches();
    }
}
