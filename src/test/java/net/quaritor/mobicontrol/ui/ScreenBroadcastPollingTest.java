package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.Unit;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ScheduledTaskHelper;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The manual blacklist's polling pauses while the screen is off: its task helper takes the
 * adapter that the manual blacklist module binds (AndroidBroadcastReceiverAdapter, on the started
 * program's receiver registrar), whose receiver turns the screen broadcasts into broadcast actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBroadcastPollingTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void pollingPausesWhileTheScreenIsOff() {
        Context context = agent.application();
        // The module that binds the adapter is held until its other bindings are bound at start.
        BroadcastReceiverAdapter adapter = agent.get(AndroidBroadcastReceiverAdapter.class);
        ScheduledTaskHelper helper = new ScheduledTaskHelper(agent.get(ScheduledExecutorService.class), adapter);
        helper.scheduleTask(() -> { }, 60_000);
        assertTrue(helper.isRunning());

        send(context, Intent.ACTION_SCREEN_OFF);
        assertFalse(helper.isRunning());
        send(context, Intent.ACTION_SCREEN_ON);
        assertTrue(helper.isRunning());

        // Once the task is killed the receiver is gone: screen on no longer starts it.
        helper.killTask();
        send(context, Intent.ACTION_SCREEN_OFF);
        send(context, Intent.ACTION_SCREEN_ON);
        assertFalse(helper.isRunning());

        // A callback gets only the actions it was registered for.
        List<BroadcastAction> received = new CopyOnWriteArrayList<>();
        adapter.register(action -> {
            received.add(action);
            return Unit.INSTANCE;
        }, BroadcastAction.ACTION_SCREEN_OFF);
        send(context, Intent.ACTION_SCREEN_ON);
        send(context, Intent.ACTION_SCREEN_OFF);
        adapter.unregister();
        assertEquals(List.of(BroadcastAction.ACTION_SCREEN_OFF), received);
    }

    private static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
