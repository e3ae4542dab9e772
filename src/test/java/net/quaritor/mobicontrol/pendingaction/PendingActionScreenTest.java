package net.quaritor.mobicontrol.pendingaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import app.agent.EnrollmentManager;
import app.pending.PendingActionManager;
import app.permission.PermissionRequestCode;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.BundleSerializer;
import net.quaritor.mobicontrol.appcontrol.UninstallApplicationActivity;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A pending action added at the start ("uninstall PKG" on the plain device's app-control module)
 * posts the pending actions notification, whose intent opens the pending actions screen, which
 * lists it and explains a refused permission (the screenless dispatcher opens the same screen);
 * the nagger's alarm reminds again; "__pendingaction delete" removes it; "__pendingaction modify" gives it
 * new arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActionScreenTest {
    private static final String NAGGER = "net.quaritor.mobicontrol.policy.messagebus.NAGGER";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void uninstallPostsTheNotificationThatOpensTheList() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        Application app = agent.application();
        pendUninstall(agent);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(412304792);
        assertNotNull("the pending actions notification", posted);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PendingActionActivity.class.getName(), opens.getComponent().getClassName());

        // the screen lists the action
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class, opens).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // a refused runtime permission (Android would show its rationale): the screen explains why
        // the agent needs it
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.onRequestPermissionsResult(PermissionRequestCode.REQUEST_PENDING_ACTION.getRequestCode(),
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rationale);
        assertEquals(app.getString(R.string.permission_rationale_message), shadowOf(rationale).getMessage().toString());

        // the screenless dispatcher has no action to start by itself (an uninstall waits in the list),
        // so it opens the list
        PendingActionUiDispatcher dispatcher = Robolectric.buildActivity(PendingActionUiDispatcher.class).setup().get();
        Intent list = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(PendingActionActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(app.getPackageName(), list.getPackage());

        // the nagger's alarm (set at the start) reminds the user again while the action is pending
        notifications.cancel(412304792);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent nag = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && NAGGER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                nag = alarm.operation;
            }
        }
        assertNotNull("the nagger's alarm", nag);
        nag.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("reminded again", shadowOf(notifications).getNotification(412304792));

        // "__pendingaction delete ID" from the server removes it, and the notification goes
        String id = pendingActions.getAllActions2().get(0).getId();
        assertEquals(ScriptResult.OK, scripts.execute("__pendingaction delete " + id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingActions.getAllActions2().isEmpty());
        assertNull(shadowOf(notifications).getNotification(412304792));
    }

    @Test
    public void modifyGivesTheActionNewArguments() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        Application app = agent.application();
        pendUninstall(agent);
        String id = pendingActions.getAllActions2().get(0).getId();

        // "__pendingaction modify ID BUNDLE" from the server: arguments it can't read leave the action as it
        // was; readable ones replace its arguments, so the row now asks to uninstall another app
        assertEquals(ScriptResult.OK, scripts.execute("__pendingaction modify " + id + " not-a-bundle"));
        assertEquals("com.example.unwanted", pendingActions.getAllActions2().get(0).getMessage().getExtras().get("package"));
        Bundle other = new Bundle();
        other.putString("package", "com.example.other");
        assertEquals(ScriptResult.OK, scripts.execute("__pendingaction modify " + id + " " + BundleSerializer.serialize(other)));
        assertEquals(1, pendingActions.getAllActions2().size());

        ActivityController<PendingActionActivity> controller = Robolectric.buildActivity(PendingActionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = controller.get().findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent uninstall = null;
        for (int i = 0; i < 1000 && uninstall == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            } else if (next.getComponent() != null
                    && UninstallApplicationActivity.class.getName().equals(next.getComponent().getClassName())) {
                uninstall = next;
            }
        }
        assertNotNull("the uninstall screen", uninstall);
        assertEquals("com.example.other", uninstall.getStringExtra("packageName"));
    }

    /** The enrolled device told to uninstall an installed app: the uninstall waits as the one pending action. */
    static void pendUninstall(AgentStart agent) {
        // the device is enrolled: the server said its configuration is ready
        agent.get(EnrollmentManager.class).setConfigReceived(true);

        PackageInfo unwanted = new PackageInfo();
        unwanted.packageName = "com.example.unwanted";
        unwanted.applicationInfo = new ApplicationInfo();
        unwanted.applicationInfo.packageName = unwanted.packageName;
        unwanted.applicationInfo.sourceDir = "/data/app/com.example.unwanted/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(unwanted);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("uninstall com.example.unwanted"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, agent.get(PendingActionManager.class).getAllActions2().size());
    }
}
