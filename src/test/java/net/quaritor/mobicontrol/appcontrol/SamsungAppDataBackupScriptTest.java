package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.inject.Injector;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "apply app_backup" and "apply app_restore" on a Samsung MDM 5.7 device with the legacy enterprise SDK (SamsungApplicationDataBackupModule;
 * the agent can't be started as a Samsung device on Robolectric, so the registry's modules for it are built
 * as the provider builds them): Knox here backs up and restores nothing, so each run reports its package to
 * the server's event log as failed, and no backup file is left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungAppDataBackupScriptTest {
    @Test
    public void failedBackupAndRestoreReachTheEventLog() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector(true);
        List<Message2> notices = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            // keep the backup's entries (the modules post their own too)
            if (String.valueOf(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText()).startsWith("Failed to backup apps:")) {
                notices.add(m);
            }
        });
        ScriptService scripts = injector.getInstance(ScriptService.class);
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.data");

        assertEquals(ScriptResult.OK, scripts.execute("apply app_backup \"packageId1=com.example.app;path1=" + target + "\""));
        await(notices, 1);
        assertEquals("Failed to backup apps:com.example.app\n", notices.get(0).getExtras().<DsMessage>getObject("message").getText());
        assertTrue(!target.exists() && !new File(target + ".temp").exists());

        assertEquals(ScriptResult.OK, scripts.execute("apply app_restore \"packageId1=com.example.other;path1=" + target + "\""));
        await(notices, 2);
        assertEquals("Failed to backup apps:com.example.other\n", notices.get(1).getExtras().<DsMessage>getObject("message").getText());
    }

    private static void await(List<Message2> notices, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (notices.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, notices.size());
    }
}
