package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import app.agent.EnrollmentManager;
import app.pending.PendingActionManager;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "uninstall PKG" on the plain device leaves an uninstall request in the pending actions list; a tap on
 * its row opens UninstallApplicationActivity, which shows the system's uninstall screen for the app.
 * Cancelled there, the app stays and so does the request; once the user uninstalls the app, the
 * request goes.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallRequestTest {
    private static final String UNWANTED = "com.example.unwanted";

    @Rule
    public final AgentStart agent = new AgentStart();

    private static Intent nextStarted(Application app, String className) {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !className.equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** The user taps the request's row in the pending actions list; the app's uninstall screen opens. */
    private UninstallApplicationActivity tapRequest(Application app) {
        PendingActionActivity list = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opens = nextStarted(app, UninstallApplicationActivity.class.getName());
        assertNotNull("the uninstall screen", opens);
        return Robolectric.buildActivity(UninstallApplicationActivity.class, opens).setup().get();
    }

    @Test
    public void theUserUninstallsTheAppFromThePendingList() {
        Application app = agent.application();
        PackageInfo unwanted = new PackageInfo();
        unwanted.packageName = UNWANTED;
        unwanted.applicationInfo = new ApplicationInfo();
        unwanted.applicationInfo.packageName = UNWANTED;
        unwanted.applicationInfo.sourceDir = "/data/app/" + UNWANTED + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(unwanted);
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("uninstall " + UNWANTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pendingActions.getAllActions2().size());

        // the system's uninstall screen for the app; the user cancels it
        UninstallApplicationActivity screen = tapRequest(app);
        Intent delete = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + UNWANTED, delete.getDataString());
        shadowOf(screen).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertEquals(1, pendingActions.getAllActions2().size());

        // again, and this time the app is uninstalled
        screen = tapRequest(app);
        delete = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(app.getPackageManager()).deletePackage(UNWANTED);
        shadowOf(screen).receiveResult(delete, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(pendingActions.getAllActions2().isEmpty());
    }
}
