package packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.MessageHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.serial.SerialBuffer;
import app.storage2.PathProvider;
import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeltaPackageListMsg;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.packager.PackageInstallerJobWorker;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Server message 24 (the package list) on a fully managed device: a package that the server lists
 * as downloaded is stored with its .pcg path and queued for the package installer's worker
 * (WorkManager runs it on the device; Robolectric runs no queued work).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PackageListMessageTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    @SuppressWarnings("unchecked")
    public void aListedPackageIsStoredAndQueuedForTheInstaller() throws Exception {
        SerialBuffer body = new SerialBuffer();
        body.writeString("");
        body.writeString("Pck1=tools;PkgId=tools;Cmd=D;Ver=1.0;ContainerId=0");
        body.writeString("InstallOrder=tools");
        DeltaPackageListMsg message = new DeltaPackageListMsg();
        message.setRepeatCount(1);
        message.setBuffer(body);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(24)).handle(message, agent.get(CommClient.Full.class));

        PackageDescriptor stored = agent.get(PackageDescriptorDao.class).findByName("tools").get();
        assertEquals(PackageAction.DOWNLOADED, stored.getAction());
        assertEquals(agent.get(PathProvider.class).getPcgPath("tools"), stored.getFilePath());
        List<WorkInfo> queued = WorkManager.getInstance(agent.application())
                .getWorkInfosByTag(PackageInstallerJobWorker.class.getName()).get(5, TimeUnit.SECONDS);
        assertTrue(queued.stream().anyMatch(info -> !info.getState().isFinished()));
    }
}
