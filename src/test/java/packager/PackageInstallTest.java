package packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.CommErrorMsg;
import comm.messages.InstallStatusMsg;
import comm.messages.SyncResult;
import comm.messages.MessageHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.control.MessageType;
import app.messagebus.MessageBus;
import app.pcg.PackageFileTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.pcg.PackageFileTest.Entry;
import app.serial.SerialBuffer;
import app.storage2.PathProvider;
import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeltaPackageListMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.packager.PackageInstallerJobWorker;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * An agent package that the server's list (message 24) names as downloaded, on a fully managed
 * device: the package installer's queued work (run here as WorkManager's worker runs it) puts the
 * package's files in place, runs its main script and reports the outcome to the connected server;
 * "__uninstallpackage" removes the package with its files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PackageInstallTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private File readme;
    private File made;

    /**
     * Server message 24 lists the package as downloaded, its .pcg (a file and a main script) lies where the list
     * says, and the installer's work queued for it runs; {@code listed} are further keys of the list's entry,
     * {@code more} further entries of the .pcg.
     */
    @SuppressWarnings("unchecked")
    private void installListedPackage(String listed, Entry... more) throws Exception {
        Set<UUID> before = queuedWork();
        SerialBuffer body = new SerialBuffer();
        body.writeString("");
        body.writeString("Pck1=tools;PkgId=tools;Cmd=D;Ver=1.0;ContainerId=0" + listed);
        body.writeString("InstallOrder=tools");
        DeltaPackageListMsg message = new DeltaPackageListMsg();
        message.setRepeatCount(1);
        message.setBuffer(body);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(24)).handle(message, agent.get(CommClient.Full.class));

        // the package file that the server's download left where the list says
        File dir = agent.application().getFilesDir();
        readme = new File(dir, "tools/readme.txt");
        made = new File(dir, "made-by-tools");
        File pcg = new File(agent.get(PathProvider.class).getPcgPath("tools"));
        pcg.getParentFile().mkdirs();
        List<Entry> entries = new ArrayList<>(Arrays.asList(
                new Entry("|/main.cmd", "mkdir " + made.getPath()),
                new Entry(readme.getPath(), "hello from the package")));
        entries.addAll(Arrays.asList(more));
        PackageFileTest.writePackage(pcg, "Android", true, false, entries.toArray(new Entry[0]));
        ShadowStatFs.registerStats(agent.get(PathProvider.class).getPdbDirectory(), 1000, 1000, 1000);
        runQueued(before, PackageIntentHandler.ACTION_INSTALL_SCHEDULED_PACKAGE);
    }

    @Test
    public void aListedPackageIsInstalledAndItsOutcomeReportedToTheServer() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<?> service = ServerCheckInTest.connect(agent, server);
            installListedPackage("");

            assertEquals("hello from the package", new String(Files.readAllBytes(readme.toPath()), StandardCharsets.UTF_8));
            assertTrue(made.isDirectory());
            assertEquals(PackageInstallStatus.OK, agent.get(PackageDescriptorDao.class).findByName("tools").get().getResult());
            // the install status message: the package, its outcome (0, OK) and its command now (installed)
            String report = server.receive(26, new InstallStatusMsg(26)).toString();
            assertTrue(report, report.contains("Pck=\"tools\";PkgId=\"tools\";Status=0;"));
            assertTrue(report, report.contains("Cmd=\"I\";"));
            service.destroy();
        }
    }

    /**
     * A pre-install script that aborts stops the install before the package's files and main script: the
     * server receives the abort (status 13) and the package's .pcg and record are gone.
     */
    @Test
    public void aPreInstallScriptThatAbortsStopsTheInstall() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<?> service = ServerCheckInTest.connect(agent, server);
            installListedPackage("", new Entry("|/prei.cmd", "abortpkg"));

            assertFalse(readme.exists());
            assertFalse(made.exists());
            String report = server.receive(26, new InstallStatusMsg(26)).toString();
            assertTrue(report, report.contains("Pck=\"tools\";PkgId=\"tools\";Status=13;"));
            assertFalse(agent.get(PackageDescriptorDao.class).findByName("tools").isPresent());
            assertFalse(new File(agent.get(PathProvider.class).getPcgPath("tools")).exists());
            service.destroy();
        }
    }

    /**
     * A package that the list says depends on another package the device doesn't have waits: nothing of it is
     * put in place, and it stays stored, deferred, with its .pcg.
     */
    @Test
    public void aPackageWaitsForThePackageItDependsOn() throws Exception {
        installListedPackage(";DepPkg1=base");

        assertFalse(readme.exists());
        assertFalse(made.exists());
        assertEquals(PackageInstallStatus.DEFFERED, agent.get(PackageDescriptorDao.class).findByName("tools").get().getResult());
        assertTrue(new File(agent.get(PathProvider.class).getPcgPath("tools")).exists());
    }

    /**
     * A package whose install ends while the agent has no connection: its outcome waits, stored, and goes to the
     * server once the agent connects; it stays stored as sent until the server's result 0 acknowledges it.
     */
    @Test
    public void anOutcomeReachedOfflineIsReportedOnceTheAgentConnects() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServerCheckInTest.enrol(agent, server);
            installListedPackage("");
            PackageReportStorage reports = agent.get(PackageReportStorage.class);
            assertEquals(1, reports.getUnreportedReports().size());
            assertEquals("tools", reports.getUnreportedReports().get(0).getPackageName());

            agent.get(MessageBus.class).sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            ServiceController<?> service = Robolectric.buildService(AndroidMobiControlService.class,
                    ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).create().startCommand(0, 1);
            server.accept();
            // the sync runs on the main looper, which the wait turns
            ServerCheckInTest.await(() -> reports.getUnreportedReports().isEmpty() && reports.getReportedReports().size() == 1);
            String report = server.receive(26, new InstallStatusMsg(26)).toString();
            assertTrue(report, report.contains("Pck=\"tools\";PkgId=\"tools\";Status=0;"));

            CommErrorMsg result = new CommErrorMsg();
            result.setDestination(SyncResult.SYNC_RESULT_OK.getError());
            server.send(result);
            ServerCheckInTest.await(() -> reports.getReportedReports().isEmpty());
            service.destroy();
        }
    }

    @Test
    public void anInstalledPackageIsRemovedWithItsFiles() throws Exception {
        installListedPackage("");
        assertTrue(readme.exists());

        Set<UUID> before = queuedWork();
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__uninstallpackage tools"));
        runQueued(before, PackageIntentHandler.ACTION_UNINSTALL);

        assertFalse(readme.exists());
        assertFalse(agent.get(PackageDescriptorDao.class).findByName("tools").isPresent());
        assertFalse(new File(agent.get(PathProvider.class).getPcgPath("tools")).exists());
    }

    /** The package installer's work queued so far (WorkManager keeps it from an earlier test of the JVM too). */
    private Set<UUID> queuedWork() throws Exception {
        Set<UUID> ids = new HashSet<>();
        for (WorkInfo info : WorkManager.getInstance(agent.application())
                .getWorkInfosByTag(PackageInstallerJobWorker.class.getName()).get(5, TimeUnit.SECONDS)) {
            ids.add(info.getId());
        }
        return ids;
    }

    /**
     * Runs the package installer's work of this action queued since {@code before} as its worker does
     * (WorkManager runs none here).
     */
    private void runQueued(Set<UUID> before, String action) throws Exception {
        Set<UUID> queued = queuedWork();
        queued.removeAll(before);
        // the work's input, off the main thread as WorkManager's database requires
        List<String> inputs = CompletableFuture.supplyAsync(() -> {
            List<String> found = new ArrayList<>();
            for (UUID id : queued) {
                String input = WorkManagerImpl.getInstance(agent.application()).getWorkDatabase()
                        .workSpecDao().getWorkSpec(id.toString()).input.getString("input_data_key");
                if (input.contains("action=" + action + ";")) {
                    found.add(input);
                }
            }
            return found;
        }).get(5, TimeUnit.SECONDS);
        assertEquals(1, inputs.size());
        Intent work = Intent.parseUri(inputs.get(0), Intent.URI_INTENT_SCHEME);
        agent.get(PackageIntentHandler.class).handleAction(work.getAction(), work);
    }
}
