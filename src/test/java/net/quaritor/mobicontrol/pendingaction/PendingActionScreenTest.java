package net.quaritor.mobicontrol.pendingaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.pending.PendingActionManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pending action added at the start ("uninstall PKG" on the plain device's app-control module)
 * posts the pending actions notification, whose intent opens the pending actions screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActionScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void uninstallPostsTheNotificationThatOpensTheList() {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        Application app = agent.application();

        PackageInfo unwanted = new PackageInfo();
        unwanted.packageName = "com.example.unwanted";
        unwanted.applicationInfo = new ApplicationInfo();
        unwanted.applicationInfo.packageName = unwanted.packageName;
        unwanted.applicationInfo.sourceDir = "/data/app/com.example.unwanted/base.apk";
        shadowOf(app.getPackageManager()).installPackage(unwanted);

        assertEquals(ScriptResult.OK, scripts.execute("uninstall com.example.unwanted"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pendingActions.getAllActions2().size());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(412304792);
        assertNotNull("the pending actions notification", posted);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PendingActionActivity.class.getName(), opens.getComponent().getClassName());
    }
}
