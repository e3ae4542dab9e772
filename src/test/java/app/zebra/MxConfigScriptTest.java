package app.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.broadcast.ZebraBatterySwapTest;

import com.symbol.mxmf.IMxFrameworkService;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "mxconfig FILE" on a Zebra device owner (the MX framework installed: EmdkScriptModule): the file's XML goes to the MX framework service; while the framework answers
 * that it is initializing the command fails, is reported and kept, and the framework's ready broadcast runs it
 * again, which succeeds and is reported; a file that can't be read fails at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZebraBatterySwapTest.ZebraDeviceOwner.class)
public class MxConfigScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static final String NOT_READY = "<wap-provisioningdoc><characteristic-error type=\"Clock\" "
            + "desc=\"MX Management System is initializing at this moment\"/></wap-provisioningdoc>";

    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String answer = NOT_READY;

    private static void await(BooleanSupplier condition, Object seen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(seen), condition.getAsBoolean());
    }

    /** The command on a worker thread: the service connection is delivered on the main looper. */
    private static ScriptResult run(ScriptService scripts, String command) throws Exception {
        CompletableFuture<ScriptResult> result = CompletableFuture.supplyAsync(() -> {
            try {
                return scripts.execute(command);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        await(result::isDone, command);
        return result.get();
    }

    @Test
    public void mxconfigWaitsForTheFrameworkAndRunsAgainWhenItIsReady() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        shadowOf(agent.application()).setComponentNameAndServiceForBindService(
                new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"),
                new IMxFrameworkService.Stub() {
                    @Override
                    public String processXML(String xml) {
                        received.add(xml);
                        return answer;
                    }

                    @Override
                    public String getValue(String query) {
                        return "";
                    }
                });
        File xml = new File(agent.application().getFilesDir(), "clock.xml");
        MessageBus bus = agent.get(MessageBus.class);
        List<String> log = new CopyOnWriteArrayList<>();
        List<String> all = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            // the start's own entries (other modules) may come in at any time: keep this file's
            String text = ((DsMessage) message.getExtras().getObject("message")).getText();
            all.add(text);
            if (text.contains(xml.getPath())) {
                log.add(text);
            }
        });
        String request = "<wap-provisioningdoc><characteristic type=\"Clock\"/></wap-provisioningdoc>";
        Files.write(xml.toPath(), request.getBytes("UTF-8"));

        assertEquals(ScriptResult.FAILED, run(scripts, "mxconfig " + xml.getPath()));
        assertEquals(List.of(request), received);
        await(() -> log.size() == 1, all);
        assertTrue(log.get(0), log.get(0).endsWith("MXMF not ready. Agent will retry once MXMF is ready"));

        answer = "<wap-provisioningdoc><characteristic type=\"Clock\"/></wap-provisioningdoc>";
        agent.application().sendBroadcast(new Intent("com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY"));
        await(() -> log.size() == 2, all);
        assertEquals("Mxconfig - " + xml.getPath() + " processed successfully", log.get(1));
        assertEquals(2, received.size());

        assertEquals(ScriptResult.FAILED, run(scripts, "mxconfig /no/such/file.xml"));
        assertEquals(2, received.size());
    }
}
