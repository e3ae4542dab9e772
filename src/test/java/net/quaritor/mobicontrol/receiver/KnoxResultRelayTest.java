package net.quaritor.mobicontrol.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Knox's result broadcasts to the agent reach the bus through ElmBroadcastRelay, with the extras that their
 * listeners read (here Knox's attestation result, which KnoxAttestationListener takes on a Samsung device).
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxResultRelayTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void knoxsAttestationResultReachesTheBus() throws Exception {
        List<Message2> results = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe(KnoxAttestationManager.ACTION_KNOX_ATTESTATION_RESULT, results::add);
        Context context = agent.application();

        context.sendBroadcast(new Intent(KnoxAttestationManager.ACTION_KNOX_ATTESTATION_RESULT)
                .setPackage(context.getPackageName())
                .putExtra(KnoxAttestationManager.EXTRA_RESULT, -1)
                .putExtra(KnoxAttestationManager.EXTRA_ERROR_MSG, "no network")
                .putExtra(KnoxAttestationManager.EXTRA_ATTESTATION_DATA, new byte[] {1, 2, 3}));
        long deadline = System.currentTimeMillis() + 20_000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(results.size() == 1);
        assertEquals(-1, results.get(0).getExtras().getInt(KnoxAttestationManager.EXTRA_RESULT));
        assertEquals("no network", results.get(0).getExtras().getString(KnoxAttestationManager.EXTRA_ERROR_MSG));
        assertArrayEquals(new byte[] {1, 2, 3},
                (byte[]) results.get(0).getExtras().getObject(KnoxAttestationManager.EXTRA_ATTESTATION_DATA));
    }
}
