package app.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

/**
 * The bus of the started program: what the injector makes is subscribed by its
 * annotations, and each message reaches the subscribers of its destination.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeliveryTest {
    private static final String CONNECTION = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";

    @Rule
    public final AgentStart agent = new AgentStart();

    private final List<String> received = new CopyOnWriteArrayList<>();

    private List<String> sorted() {
        return received.stream().sorted().collect(Collectors.toList());
    }

    /** Waits until the bus thread has delivered everything posted before. */
    private static void drain(MessageBus bus) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        bus.subscribe("test.drained", message -> done.countDown());
        bus.post("test.drained");
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void theReadyNoticesGoOutOncePerConnectionAndOnceAfterStartup() throws Exception {
        MessageBus bus = agent.get(MessageBus.class);
        agent.get(DeviceReadyNotifier.class);
        agent.get(DeviceStartupNotifier.class);
        bus.subscribe("net.quaritor.mobicontrol.connected_ds_ready;", message -> received.add("ready"));
        bus.subscribe("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready", message -> received.add("startup"));

        bus.sendMessage(ServerCheckInTest.deviceConfigReady());
        bus.sendMessage(ServerCheckInTest.deviceConfigReady());
        bus.sendMessage(Message2.create(CONNECTION, "connecting"));
        bus.sendMessage(ServerCheckInTest.deviceConfigReady());
        drain(bus);
        assertEquals(List.of("ready", "startup"), sorted());

        bus.sendMessage(Message2.create(CONNECTION, "disconnected"));
        bus.sendMessage(ServerCheckInTest.deviceConfigReady());
        drain(bus);
        assertEquals(List.of("ready", "ready", "startup"), sorted());
    }
}
