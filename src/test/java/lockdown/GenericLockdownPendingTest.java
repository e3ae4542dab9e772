package lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import app.agent.EnrollmentManager;
import app.lockdown3.HomeIntents;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The plain device's kiosk when another launcher is the home screen (MarshmallowLockdownModule on
 * GenericLockdownModule: LauncherChangeLockdownHandler, DelayedLauncherLockdown): turning the kiosk on
 * leaves the lockdown pending behind a "Kiosk setup required" pending action; the pending list opens its
 * dialog (LockdownPendingDialog), whose OK enters the lockdown and brings up the home chooser; once the
 * user has made the kiosk the home screen, the launcher change completes and the pending action goes.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericLockdownPendingTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static boolean isHome(Intent intent) {
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getCategories() != null
                && intent.getCategories().contains(Intent.CATEGORY_HOME);
    }

    private String home() {
        ResolveInfo resolved = agent.application().getPackageManager().resolveActivity(HomeIntents.createHomeIntent(), 0);
        return resolved == null ? null : resolved.activityInfo.name;
    }

    @Test
    public void kioskWaitsForTheUserToMakeItTheHomeScreen() throws Exception {
        Application app = agent.application();
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        PackageInfo launcherApp = new PackageInfo();
        launcherApp.packageName = launcher.getPackageName();
        launcherApp.applicationInfo = new ApplicationInfo();
        launcherApp.applicationInfo.packageName = launcher.getPackageName();
        launcherApp.applicationInfo.sourceDir = "/data/app/com.example.launcher/base.apk";
        shadowOf(app.getPackageManager()).installPackage(launcherApp);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, homeFilter);

        agent.enableAdmin();
        agent.get(EnrollmentManager.class).setConfigReceived(true);

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        // the other launcher stays home; the lockdown waits behind the setup pending action
        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertTrue(pending.hasActionsOfType(PendingActionType.GENERIC_LOCKDOWN));
        assertEquals(launcher.getClassName(), home());

        // the pending list opens the action's dialog
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(LockdownPendingDialog.class.getName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what opened before the user's answer
        }

        // OK: the lockdown is entered and the home chooser comes up (a second later)
        ViewGroup buttons = dialog.findViewById(R.id.buttonsContainer);
        String ok = app.getString(R.string.button_ok);
        View okButton = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (ok.contentEquals(((TextView) buttons.getChildAt(i).findViewById(R.id.text)).getText())) {
                okButton = buttons.getChildAt(i);
            }
        }
        assertNotNull("the dialog's OK", okButton);
        okButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean chooser = false;
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
                started = shadowOf(app).getNextStartedActivity()) {
            chooser |= isHome(started);
        }
        assertTrue("the home chooser", chooser);
        assertTrue(pending.hasActionsOfType(PendingActionType.GENERIC_LOCKDOWN));

        // the user picks the kiosk (Robolectric has no chooser: the other launcher leaves the candidates)
        shadowOf(app.getPackageManager()).removeActivity(launcher);
        assertEquals(KioskActivity.class.getName(), home());
        // the launcher check polls each second, its restart goes through the pipeline
        for (int i = 0; i < 200 && pending.hasActionsOfType(PendingActionType.GENERIC_LOCKDOWN); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertFalse(pending.hasActionsOfType(PendingActionType.GENERIC_LOCKDOWN));
    }
}
