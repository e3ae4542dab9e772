package net.quaritor.mobicontrol.appcontrol.command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The install script command is in the start since the plain device binds its lockdown processor:
 * an agent package (its name holds the agent's file prefix) is not installed by the command but
 * announced, outside a single-app kiosk, by a notification that opens it in the package installer;
 * a command without a package fails.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallAgentUpdateTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAgentPackageIsAnnouncedByANotification() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        File apk = new File(context.getFilesDir(), "mobicontrol-update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {1, 2, 3});
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(notifications).getAllNotifications().size();

        assertEquals(ScriptResult.FAILED, scripts.execute("install"));
        assertEquals(ScriptResult.OK, scripts.execute("install " + apk.getAbsolutePath()));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(before + 1, posted.size());
        Notification announced = posted.get(posted.size() - 1);
        assertEquals("application/vnd.android.package-archive",
                shadowOf(announced.contentIntent).getSavedIntent().getType());
    }
}
