package net.quaritor.mobicontrol.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OTA update state that a Getac device's update service broadcasts reaches the agent's bus as
 * the OTA result, carrying the broadcast's extras; other actions delivered to the receiver are
 * ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class GetacOtaStateTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUpdateStateBecomesTheOtaResult() {
        MessageBus bus = agent.get(MessageBus.class);
        List<Map<?, ?>> results = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.OTA_RESULT", message -> results.add((Map<?, ?>) message.getPayload()));
        Context context = agent.application();

        context.sendBroadcast(new Intent(GetacOtaStateReceiver.OTA_STATE_ACTION)
                .putExtra(GetacOtaStateReceiver.OTA_STATE_EXTRA, "3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("3", String.valueOf(results.get(0).get(GetacOtaStateReceiver.OTA_STATE_EXTRA)));

        new GetacOtaStateReceiver().onReceive(context, new Intent("com.getac.intent.action.OTHER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }
}
