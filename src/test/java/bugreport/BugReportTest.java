package bugreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * request_bug_report on a device owner: the command asks for an Android bug report through the bus,
 * and the report that the platform shares back is copied into the agent's logs folder when its
 * SHA-256 is the one the platform gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class BugReportTest {
    private static final String REQUEST = "net.quaritor.mobicontrol.AFW_REQUEST_DEBUG_BUG_REPORT";
    private static final String SHARED = "net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerRequestsABugReportAndTheSharedReportIsKept() throws Exception {
        MessageBus bus = agent.get(MessageBus.class);
        List<String> requests = new CopyOnWriteArrayList<>();
        bus.subscribe(REQUEST, message -> requests.add(message.getDestination()));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("request_bug_report"));
        assertEquals(List.of(REQUEST), requests);

        // The managed device's admin module (Afw70ManagedDeviceDeviceAdminModule) binds the report's receiver.
        agent.get(BugReportMessageReceiver.class);
        File report = new File(agent.get(PathProvider.class).getLogsDirectory(), BugReportManager.reportFileName);

        byte[] content = "bug report of the device".getBytes(StandardCharsets.UTF_8);
        File shared = File.createTempFile("shared", ".zip");
        Files.write(shared.toPath(), content);
        bus.send(Message2.create(SHARED, "success", sharedReport(shared, Hashing.sha256().hashBytes(content).toString())));
        assertTrue("the shared report is copied", waitFor(report));
        assertArrayEquals(content, Files.readAllBytes(report.toPath()));

        // Sharing declined: the kept report goes.
        bus.send(Message2.create(SHARED, "cancelled"));
        assertFalse(report.exists());

        // A share without its hash starts nothing; a report no longer available deletes the file.
        bus.send(Message2.create(SHARED, "success", sharedReport(shared, "")));
        Thread.sleep(200);
        assertFalse(report.exists());
        bus.send(Message2.create(SHARED, "success", sharedReport(shared, Hashing.sha256().hashBytes(content).toString())));
        assertTrue(waitFor(report));
        MessageBundle failure = new MessageBundle();
        failure.putInt("BUNDLE_FAILURE_CODE", 1);
        bus.send(Message2.create(SHARED, "failed", failure));
        assertFalse(report.exists());
    }

    private static MessageBundle sharedReport(File file, String hash) {
        MessageBundle bundle = new MessageBundle();
        bundle.put("BUNDLE_URI", Uri.fromFile(file));
        bundle.putString("BUNDLE_HASH", hash);
        return bundle;
    }

    private static boolean waitFor(File file) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            if (file.exists() && file.length() > 0) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
