package app.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;

import app.agent.EnrollmentManager;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A job that needs usage access on an Android Enterprise device owner ("identify_activity") while the agent lacks it
 * (permissions.UsageStatsPermissionModule: device policy can't grant this special access, so the user is asked): a usage
 * access pending action is listed; the list opens the system's usage access settings, as does a tap on its row; once
 * the user allows the agent's usage stats app op, the action goes from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class UsageAccessRequestTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static String nextStarted(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && started.getAction() == null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started == null ? null : started.getAction();
    }

    @Test
    public void usageAccessIsAskedOfTheUserThroughThePendingList() {
        Application app = agent.application();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccessSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter usageAccess = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        usageAccess.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, usageAccess);
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);

        agent.get(ScriptService.class).execute("identify_activity");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pendingActions.getAllActions2().size());
        assertEquals(PendingActionType.USAGE_STATS_PERMISSION_GRANT, pendingActions.getAllActions2().get(0).getType());

        // the list starts its first action as it opens: the system's usage access settings
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted(app));
        // a tap on the row opens them again
        ListView rows = screen.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted(app));

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingActions.getAllActions2().isEmpty());
    }
}
