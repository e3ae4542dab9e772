package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;

import bugreport.BugReportManager;

import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bug report that the server asked for ("request_bug_report") on a device owner: the platform hands
 * the user's consent to the agent's admin receiver (Afw70ManagedDeviceDeviceAdminReceiver) with the report's
 * file and SHA-256, and the report is kept in the agent's logs folder; a later report that the platform
 * could not complete takes the kept one away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class BugReportShareTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSharedReportIsKeptAndAFailedOneDropsIt() throws Exception {
        File report = new File(agent.get(PathProvider.class).getLogsDirectory(), BugReportManager.reportFileName);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("request_bug_report"));

        byte[] content = "bug report of the device".getBytes(StandardCharsets.UTF_8);
        File shared = File.createTempFile("shared", ".zip");
        Files.write(shared.toPath(), content);
        adminReceives(new Intent(DeviceAdminReceiver.ACTION_BUGREPORT_SHARE, Uri.fromFile(shared))
                .putExtra(DeviceAdminReceiver.EXTRA_BUGREPORT_HASH, Hashing.sha256().hashBytes(content).toString()));
        for (int i = 0; i < 1000 && !(report.exists() && report.length() == content.length); i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(content, Files.readAllBytes(report.toPath()));

        adminReceives(new Intent(DeviceAdminReceiver.ACTION_BUGREPORT_FAILED)
                .putExtra(DeviceAdminReceiver.EXTRA_BUGREPORT_FAILURE_REASON, DeviceAdminReceiver.BUGREPORT_FAILURE_FILE_NO_LONGER_AVAILABLE));
        for (int i = 0; i < 1000 && report.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(report.exists());
    }

    /** The platform's broadcast to the agent's admin receiver. */
    private void adminReceives(Intent intent) {
        intent.setComponent(new ComponentName(agent.application(), DeviceAdminAdapter.class));
        new DeviceAdminAdapter().onReceive(agent.application(), intent);
    }
}
