package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On an Android Enterprise device owner (Afw80ManagedDeviceDeviceAdminModule's security log
 * receiver) a boot starts a new security log and writes the platform's pre-reboot security log
 * beside it; Robolectric's device keeps none, so the file says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SecurityLogTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aBootWritesTheSecurityLogs() throws Exception {
        File logs = new File(agent.get(PathProvider.class).getLogsDirectory());
        // The system's BOOT_COMPLETED broadcast reaches the bus (BroadcastService).
        agent.get(MessageBus.class).sendMessage("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE");
        agent.awaitPipeline();

        File preReboot = new File(logs, "PreRebootSecurity.log");
        for (int i = 0; i < 1000 && !preReboot.exists(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("This device does not support pre-reboot security log."), Files.readAllLines(preReboot.toPath()));
        assertTrue(new File(logs, "Security.log").exists());
    }
}
