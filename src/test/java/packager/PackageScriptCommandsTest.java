package packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.MessageHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;
import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeltaPackageListMsg;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agent package commands on a fully managed device (the packager module): "installpackage"
 * hands a .pcg file to the package installer's worker (a missing file is only logged), and
 * "apply package" starts the install of a package that the server's list stored, announcing it
 * on the bus; a package the agent never stored fails. "__uninstallpackage" queues the removal of a
 * stored package; the package scripts' "abortpkg" and "finishpkg" end their script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PackageScriptCommandsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The installer intents queued so far, as the worker reads them. */
    private List<String> queuedIntents() throws Exception {
        List<String> intents = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(agent.application())
                .getWorkInfosForUniqueWork("201764").get(5, TimeUnit.SECONDS)) {
            intents.add(info.getId().toString());
        }
        // the work's input, off the main thread as WorkManager's database requires
        return CompletableFuture.supplyAsync(() -> {
            List<String> inputs = new ArrayList<>();
            for (String id : intents) {
                inputs.add(WorkManagerImpl.getInstance(agent.application()).getWorkDatabase().workSpecDao()
                        .getWorkSpec(id).input.getString("input_data_key"));
            }
            return inputs;
        }).get(5, TimeUnit.SECONDS);
    }

    /** Server message 24: the package list, with the package as downloaded. */
    @SuppressWarnings("unchecked")
    private void listPackage(String name) throws Exception {
        SerialBuffer body = new SerialBuffer();
        body.writeString("");
        body.writeString("Pck1=" + name + ";PkgId=" + name + ";Cmd=D;Ver=1.0;ContainerId=0");
        body.writeString("InstallOrder=" + name);
        DeltaPackageListMsg message = new DeltaPackageListMsg();
        message.setRepeatCount(1);
        message.setBuffer(body);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(24)).handle(message, agent.get(CommClient.Full.class));
    }

    @Test
    public void installAndApplyPackageReachTheInstaller() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<Message2> started = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED", started::add);

        int before = queuedIntents().size();
        assertEquals(ScriptResult.OK, scripts.execute("installpackage /no/such/tools.pcg"));
        assertEquals("a missing file is not queued", before, queuedIntents().size());

        File pcg = new File(agent.application().getFilesDir(), "tools.pcg");
        Files.write(pcg.toPath(), new byte[] {1, 2, 3});
        assertEquals(ScriptResult.OK, scripts.execute("installpackage " + pcg.getPath()));
        assertTrue(queuedIntents().stream().anyMatch(intent -> intent.contains("tools.pcg")
                && intent.contains("action=net.quaritor.mobicontrol.android.MANUAL_INSTALL;")));

        assertEquals(ScriptResult.FAILED, scripts.execute("apply package tools"));
        listPackage("tools");
        assertEquals(ScriptResult.OK, scripts.execute("apply package tools"));
        String stored = "l.package_descriptor_id=" + agent.get(PackageDescriptorDao.class).findByName("tools").get().getId() + ";";
        assertTrue(queuedIntents().stream().anyMatch(intent -> intent.contains(stored)
                && intent.contains("action=net.quaritor.mobicontrol.android.INSTALL;")));
        assertEquals(1, started.size());
        assertEquals("tools", started.get(0).getBundle().getString("Package"));
    }

    @Test
    public void uninstallPackageQueuesTheRemoval() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        listPackage("maps");
        String stored = "l.package_descriptor_id=" + agent.get(PackageDescriptorDao.class).findByName("maps").get().getId() + ";";

        assertEquals(ScriptResult.OK, scripts.execute("__uninstallpackage maps"));
        assertTrue(queuedIntents().stream().anyMatch(intent -> intent.contains(stored)
                && intent.contains("action=net.quaritor.mobicontrol.android.UNINSTALL;")));
        int queued = queuedIntents().size();
        assertEquals("an unknown package is only logged", ScriptResult.OK, scripts.execute("__uninstallpackage nothing"));
        assertEquals(queued, queuedIntents().size());
        assertEquals(ScriptResult.FAILED, scripts.execute("__uninstallpackage"));

        assertEquals(ScriptResult.ABORTED, scripts.execute("abortpkg"));
        assertEquals(ScriptResult.TERMINATED, scripts.execute("finishpkg now"));
    }
}
