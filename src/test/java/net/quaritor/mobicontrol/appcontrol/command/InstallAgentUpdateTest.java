package net.quaritor.mobicontrol.appcontrol.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.agent.EnrollmentManager;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.GenericAppInstallationActivityProxy;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.GenericInstallDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The install script command is in the start since the plain device binds its lockdown processor:
 * an agent package (its name holds the agent's file prefix) is not installed by the command but
 * announced, outside a single-app kiosk, by a notification that opens it in the package installer;
 * a command without a package fails. In the kiosk (not in admin mode) it opens the agent's install
 * dialog instead, whose OK hands the package to the system installer.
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

    @Test
    public void inTheKioskAnAgentPackageOpensTheInstallDialog() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        File apk = new File(context.getFilesDir(), "mobicontrol-update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {1, 2, 3});
        }
        agent.enableAdmin();
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        assertTrue(agent.get(LockdownSettingsStore.class).isLockdownEnabled());
        while (shadowOf(agent.application()).getNextStartedActivity() != null) {
            // the kiosk's screens
        }

        assertEquals(ScriptResult.OK, scripts.execute("install " + apk.getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        Intent opens = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(GenericInstallDialogActivity.class.getName(), opens.getComponent().getClassName());
        GenericInstallDialogActivity screen = Robolectric.buildActivity(GenericInstallDialogActivity.class, opens).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.str_install_generic_dialog_message),
                ((TextView) dialog.findViewById(R.id.txtMsgboxText)).getText().toString());

        // OK: the package goes to the system installer through the agent's installation screen
        dialog.findViewById(R.id.btnMsgBoxOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        Intent installs = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(GenericAppInstallationActivityProxy.class.getName(), installs.getComponent().getClassName());
        assertEquals(Uri.fromFile(apk), installs.getData());
    }
}
