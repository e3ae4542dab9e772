package net.quaritor.mobicontrol.jalrorel.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import jalrorel.status.JalrorelSettings;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The firmware update result that Knox broadcasts reaches the agent's bus with the broadcast's
 * extras, once the device is enrolled for firmware updates (a corp id is stored); before that it
 * is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaVersionResultTest {
    private static final String ACTION = "com.samsung.android.knox.intent.action.UPDATE_FOTA_VERSION_RESULT";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theKnoxResultReachesTheBusOnceEnrolledForUpdates() throws InterruptedException {
        MessageBus bus = agent.get(MessageBus.class);
        List<Map<?, ?>> results = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.jalrorel.update.version.result",
                message -> results.add((Map<?, ?>) message.getPayload()));
        Context context = agent.application();
        Intent result = new Intent(ACTION).putExtra("result_code", "200");

        context.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals("no corp id: dropped", 0, results.size());

        agent.get(JalrorelSettings.class).setCorpId("corp-1");
        context.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver posts the result; the bus delivers it on its executor.
        long deadline = System.currentTimeMillis() + 20_000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        assertEquals("200", String.valueOf(results.get(0).get("result_code")));
    }
}
