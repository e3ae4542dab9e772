package app.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import app.broadcast.ZebraBatterySwapTest;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.symbol.mxmf.IMxFrameworkService;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "install_system_update ZIP" on a Zebra device owner (the MX framework installed): the OTA file goes to the MX
 * framework as a PowerMgr reset with the zip file; when the framework reports errors the command fails and the
 * server's event log says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZebraBatterySwapTest.ZebraDeviceOwner.class)
public class ZebraSystemUpdateScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String answer = "<wap-provisioningdoc/>";

    /** The command on a worker thread: the service connection is delivered on the main looper. */
    private static ScriptResult run(ScriptService scripts, String command) throws Exception {
        CompletableFuture<ScriptResult> result = CompletableFuture.supplyAsync(() -> {
            try {
                return scripts.execute(command);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        long deadline = System.currentTimeMillis() + 20_000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void theOtaFileGoesToTheMxFramework() throws Exception {
        shadowOf(agent.application()).setComponentNameAndServiceForBindService(
                new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"),
                new IMxFrameworkService.Stub() {
                    @Override
                    public String processXML(String xml) {
                        // the start sends its own documents too: keep this update's
                        if (xml.contains("/sdcard/ota.zip")) {
                            received.add(xml);
                        }
                        return answer;
                    }

                    @Override
                    public String getValue(String query) {
                        return "";
                    }
                });
        List<String> log = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            // the start's own entries may come in at any time: keep this update's
            String text = ((DsMessage) message.getExtras().getObject("message")).getText();
            if (text.contains("/sdcard/ota.zip")) {
                log.add(text);
            }
        });
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, run(scripts, "install_system_update /sdcard/ota.zip"));
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("<characteristic version=\"4.2\" type=\"PowerMgr\"><parm name=\"ResetAction\" value=\"8\" />"
                + "<characteristic type=\"file-details\"><parm name=\"ZipFile\" value=\"/sdcard/ota.zip\"/>"));

        answer = "<wap-provisioningdoc><characteristic-error type=\"PowerMgr\" desc=\"no such file\"/></wap-provisioningdoc>";
        assertEquals(ScriptResult.FAILED, run(scripts, "install_system_update /sdcard/ota.zip"));
        long deadline = System.currentTimeMillis() + 20_000;
        while (log.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(List.of("The MX framework reported errors for the system update /sdcard/ota.zip"), log);
    }
}
