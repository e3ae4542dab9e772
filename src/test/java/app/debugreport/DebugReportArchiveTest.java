package app.debugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.accounts.ConnectionSettings;
import app.catalog.detection.AppDataCollector;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import app.util2.KeyValueStore;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The debug report's archive, as the started program's collectors and report manager write it:
 * each collector's files under its name, the settings key and secure files left out, encrypted
 * when a password is given; its status for the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugReportArchiveTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theReportArchiveHoldsTheCollectedFilesButNoKeys() throws Exception {
        PathProvider paths = agent.get(PathProvider.class);
        File data = new File(paths.getDataDirectory());
        assertTrue(data.isDirectory() || data.mkdirs());
        Files.write(new File(data, "notes.txt").toPath(), "agent notes".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "dbkey").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(data, "secure_file_token").toPath(), new byte[] {4});
        Files.write(new File(data, "trust.bks").toPath(), new byte[] {5});

        AppDataCollector appData = agent.get(AppDataCollector.class);
        appData.collect();
        String zip = paths.getTmpDirectory() + "report.zip";
        DebugReportManagerImpl.ReportFileHelper.saveItems(paths.getTmpDirectory(), zip, List.of(appData), "s3cret");

        ZipFile archive = new ZipFile(zip, "s3cret".toCharArray());
        List<String> entries = archive.getFileHeaders().stream().map(FileHeader::getFileName).collect(Collectors.toList());
        assertTrue(entries.contains("App_Data/notes.txt"));
        assertFalse(entries.stream().anyMatch(name -> name.endsWith("dbkey") || name.contains("secure_file_") || name.endsWith(".bks")));
        assertTrue(archive.isEncrypted());
        try (InputStream in = archive.getInputStream(archive.getFileHeader("App_Data/notes.txt"))) {
            assertEquals("agent notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        assertEquals(DebugReportManagerImpl.COMPLETED, DebugReportManagerImpl.ReportFileHelper.getStatus(zip));
        assertEquals("report", DebugReportManagerImpl.ReportFileHelper.getFileReferenceId(zip));
        assertEquals(DebugReportManagerImpl.FAILED, DebugReportManagerImpl.ReportFileHelper.getStatus(zip + ".missing"));

        // Without a password the archive is plain.
        DebugReportManagerImpl.ReportFileHelper.saveItems(paths.getTmpDirectory(), zip, List.of(appData), null);
        assertFalse(new ZipFile(zip).isEncrypted());
    }

    @Test
    public void theRequestDebugReportCommandWritesTheArchiveInsideTheTmpFolderOnly() throws Exception {
        PathProvider paths = agent.get(PathProvider.class);
        ScriptService scripts = agent.get(ScriptService.class);
        File zip = new File(paths.getTmpDirectory() + "fromscript.zip");

        assertEquals(ScriptResult.OK, scripts.execute("request_debug_report -f fromscript /t"));
        awaitReports(agent.get(DebugReportManager.class), paths.getTmpDirectory());
        assertTrue(zip.isFile());

        assertEquals(ScriptResult.FAILED, scripts.execute("request_debug_report -f ../outside"));
        assertEquals(ScriptResult.FAILED, scripts.execute("request_debug_report /t"));
        assertEquals(ScriptResult.OK, scripts.execute("request_debug_report -f fromscript -r"));
        assertFalse(zip.exists());
    }

    @Test
    public void theServersRequestArchivesTheKindsItNamesAndIsReportedBack() throws Exception {
        PathProvider paths = agent.get(PathProvider.class);
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            // the database alone (/d), under the server's password
            server.send(new CommScriptMsg("request_debug_report -f fromserver -p s3cret /d", 1, 0));

            // the agent tells the server once the archive is written
            NotifyMessage notify;
            do {
                notify = server.receive(32, new NotifyMessage("", new KeyValueStore(), NotifyType.EVENT_LOG));
            } while (notify.getType() != NotifyType.AGENT_LOG_UPDATE_NOTIFY);
            assertEquals("fromserver", notify.getDestination().getString(DebugReportManagerImpl.FILE_REFERENCE_ID_KEY));
            assertEquals(DebugReportManagerImpl.COMPLETED, notify.getDestination().getString(DebugReportManagerImpl.STATUS_KEY));

            ZipFile archive = new ZipFile(paths.getTmpDirectory() + "fromserver.zip", "s3cret".toCharArray());
            assertTrue(archive.isEncrypted());
            List<String> entries = archive.getFileHeaders().stream().map(FileHeader::getFileName).collect(Collectors.toList());
            assertFalse(entries.isEmpty());
            assertTrue(entries.toString(), entries.stream().allMatch(name -> name.startsWith("Database/")));
            control.destroy();
        }
    }

    /**
     * Waits until the report manager's thread, which writes one report at a time, has finished the
     * reports asked for before: the archive is written entry by entry, so it exists before it is whole.
     */
    static void awaitReports(DebugReportManager reports, String tmpFolder) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        reports.dumpReportFiltered(tmpFolder + "written.zip", true, collector -> false, done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }
}
