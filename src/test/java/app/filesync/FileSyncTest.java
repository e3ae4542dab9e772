package app.filesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.control.MessageType;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import comm.messages.CommErrorMsg;
import comm.messages.SyncResult;

import app.download.FileTransferSpec;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommMsg;
import comm.messages.InstallStatusMsg;
import app.serial.SerialBuffer;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * File sync: the server sends the connected agent a file list (message 140) naming a file on a
 * file hub; the agent downloads it from the hub the list's settings name and tells the server
 * that the sync is complete (message 26). A hub of the first group that lacks the file gives way to
 * the next group's hub; a file no hub has is reported as not synced, by its name. A report that the
 * agent can't send waits, stored, for its next connection.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSyncTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's file list: its settings, then each file. */
    private static final class ServerFileList extends CommMsg {
        private final KeyValueStore settings;
        private final FileTransferSpec file;

        ServerFileList(KeyValueStore settings, FileTransferSpec file) {
            super(140);
            this.settings = settings;
            this.file = file;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeString(settings.serialize());
            out.writeCount(1);
            return file.write(out);
        }
    }

    @Test
    public void aListedFileIsDownloadedFromTheHubAndTheSyncReported() throws Exception {
        byte[] content = "synced content".getBytes(StandardCharsets.US_ASCII);
        HttpServer hub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hub.createContext("/files/report.txt", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(content);
            }
        });
        hub.start();
        // The sync rule's folder on the device.
        File target = new File(agent.application().getFilesDir(), "report.txt");
        // The download is checked against the folder's free space.
        ShadowStatFs.registerStats(target.getParentFile().getCanonicalFile(), 1000, 1000, 1000);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            org.robolectric.android.controller.ServiceController<?> service = ServerCheckInTest.connect(agent, server);

            KeyValueStore settings = new KeyValueStore();
            settings.putString("servers", "[{\"hub1\":{\"host\":\"127.0.0.1:" + hub.getAddress().getPort()
                    + "\",\"device\":\"Hub one\"}}]");
            server.send(new ServerFileList(settings, new FileTransferSpec("http://%25HOST%25/files/report.txt",
                    target.getAbsolutePath(), "token", "", "", "", "", false, false, false)));

            InstallStatusMsg report = server.receive(26, new InstallStatusMsg(26));
            assertTrue(report.toString(), report.toString().contains("IsFileSyncComplete=1"));
            assertEquals("synced content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));
            service.destroy();
        } finally {
            hub.stop(0);
        }
    }

    @Test
    public void aHubWithoutTheFileGivesWayToTheNextGroupAndAFileNoHubHasIsReportedMissing() throws Exception {
        byte[] content = "synced content".getBytes(StandardCharsets.US_ASCII);
        HttpServer hub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hub.createContext("/files/report.txt", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(content);
            }
        });
        hub.start();
        // A hub that has no file at all: every request is answered 404.
        HttpServer emptyHub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        emptyHub.start();
        File target = new File(agent.application().getFilesDir(), "report.txt");
        File missing = new File(agent.application().getFilesDir(), "missing.txt");
        ShadowStatFs.registerStats(target.getParentFile().getCanonicalFile(), 1000, 1000, 1000);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            org.robolectric.android.controller.ServiceController<?> service = ServerCheckInTest.connect(agent, server);

            KeyValueStore settings = new KeyValueStore();
            settings.putString("servers", "[{\"empty\":{\"host\":\"127.0.0.1:" + emptyHub.getAddress().getPort()
                    + "\",\"device\":\"Empty hub\"}},{\"hub1\":{\"host\":\"127.0.0.1:" + hub.getAddress().getPort()
                    + "\",\"device\":\"Hub one\"}}]");
            server.send(new ServerFileList(settings, new FileTransferSpec("http://%25HOST%25/files/report.txt",
                    target.getAbsolutePath(), "token", "", "", "", "", false, false, false)));
            InstallStatusMsg report = server.receive(26, new InstallStatusMsg(26));
            assertTrue(report.toString(), report.toString().contains("IsFileSyncComplete=1"));
            assertEquals("synced content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));

            server.send(new ServerFileList(settings, new FileTransferSpec("http://%25HOST%25/files/missing.txt",
                    missing.getAbsolutePath(), "token", "", "", "", "", false, false, false)));
            report = server.receive(26, new InstallStatusMsg(26));
            assertTrue(report.toString(), report.toString().contains("IsFileSyncComplete=0"));
            assertTrue(report.toString(), report.toString().contains("FileSyncFile0=\"" + missing.getAbsolutePath() + "\""));
            assertFalse(missing.exists());
            service.destroy();
        } finally {
            hub.stop(0);
            emptyHub.stop(0);
        }
    }

    /**
     * A sync that ends while the agent has no connection: its report waits, stored, and goes to the server once
     * the agent connects again, as it was made (no file named); it stays stored as sent until the server's result 0
     * acknowledges it.
     */
    @Test
    public void aReportMadeOfflineGoesToTheServerOnTheNextConnection() throws Exception {
        byte[] content = "synced content".getBytes(StandardCharsets.US_ASCII);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch offline = new CountDownLatch(1);
        HttpServer hub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hub.createContext("/files/report.txt", exchange -> {
            asked.countDown();
            try {
                offline.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(content);
            }
        });
        hub.start();
        File target = new File(agent.application().getFilesDir(), "report.txt");
        ShadowStatFs.registerStats(target.getParentFile().getCanonicalFile(), 1000, 1000, 1000);
        FileSyncReportStorage reports = agent.get(FileSyncReportStorage.class);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            KeyValueStore settings = new KeyValueStore();
            settings.putString("servers", "[{\"hub1\":{\"host\":\"127.0.0.1:" + hub.getAddress().getPort()
                    + "\",\"device\":\"Hub one\"}}]");
            server.send(new ServerFileList(settings, new FileTransferSpec("http://%25HOST%25/files/report.txt",
                    target.getAbsolutePath(), "token", "", "", "", "", false, false, false)));

            // the connection drops while the file downloads
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            agent.get(MessageBus.class).sendMessage(MessageType.DISCONNECT.asMessage());
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "DISCONNECT")).startCommand(0, 2);
            ServerCheckInTest.await(() -> !agent.get(communication.ConnectionController.class).isConnected());
            offline.countDown();
            ServerCheckInTest.await(() -> reports.getUnreportedList().size() == 1);

            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("connect -f"));
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "CONNECT_SILENT")).startCommand(0, 3);
            server.accept();
            // the flush runs on the main looper, which the wait turns
            ServerCheckInTest.await(() -> reports.getUnreportedList().isEmpty() && reports.getReportedList().size() == 1);
            InstallStatusMsg report = server.receive(26, new InstallStatusMsg(26));
            assertTrue(report.toString(), report.toString().contains("IsFileSyncComplete=1"));
            // the stored report names no file, as the one made
            assertFalse(report.toString(), report.toString().contains("FileSyncFile"));

            CommErrorMsg result = new CommErrorMsg();
            result.setDestination(SyncResult.SYNC_RESULT_OK.getError());
            server.send(result);
            ServerCheckInTest.await(() -> reports.getReportedList().isEmpty());
            service.destroy();
        } finally {
            hub.stop(0);
        }
    }
}
