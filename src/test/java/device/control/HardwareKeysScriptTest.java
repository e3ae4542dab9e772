package device.control;

import static org.junit.Assert.assertEquals;

import com.samsung.android.knox.kiosk.KioskMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * hardwarekeys on a Samsung device owner with Knox MDM 5.7 (SamsungHardwareKeysModule): "-keys N.. /block" and
 * "/unblock" block and unblock hardware keys through Knox's kiosk mode, a bare argument reports the blocked keys to
 * the server, "/reset" unblocks them all; no argument or no valid key fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class HardwareKeysScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerBlocksAndUnblocksHardwareKeys() throws InterruptedException {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);
        KioskMode kiosk = agent.get(KioskMode.class);
        List<Message2> reports = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> { // keep the command's entries (the start posts its own too)
            if (String.valueOf(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText()).startsWith("Kiosk blocked keys")) reports.add(m);
        });

        assertEquals(ScriptResult.OK, scripts.execute("hardwarekeys -keys 24 25 3 /block"));
        assertEquals(List.of(3, 24, 25), kiosk.getAllBlockedHardwareKeys());
        assertEquals(ScriptResult.OK, scripts.execute("hardwarekeys -keys 24 /unblock"));
        assertEquals(List.of(3, 25), kiosk.getAllBlockedHardwareKeys());

        assertEquals(ScriptResult.OK, scripts.execute("hardwarekeys -keys"));
        for (int i = 0; i < 1000 && reports.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        DsMessage report = reports.get(reports.size() - 1).getExtras().getObject("message");
        assertEquals("Kiosk blocked keys: 3,25", report.getText());

        assertEquals(ScriptResult.FAILED, scripts.execute("hardwarekeys -keys volume /block"));
        assertEquals(ScriptResult.FAILED, scripts.execute("hardwarekeys"));
        assertEquals(ScriptResult.OK, scripts.execute("hardwarekeys /reset"));
        assertEquals(List.of(), kiosk.getAllBlockedHardwareKeys());
    }
}
