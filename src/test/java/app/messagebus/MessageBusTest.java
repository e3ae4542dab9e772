package app.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The agent's SLF4J provider logs through android.util.Log, which needs the Android host.
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {
    private final List<Runnable> busThread = new ArrayList<>();
    private final MessageBus bus = new MessageBus(busThread::add);
    private final List<String> delivered = new ArrayList<>();

    private MessageReceiver receiver(String name) {
        return message -> delivered.add(name + ":" + message.getAction());
    }

    @Test
    public void deliversToTheDestinationsSubscribersByPriorityUntilUnsubscribed() {
        MessageReceiver low = receiver("low");
        bus.subscribe("lifecycle.startup", Priority.LOW, low);
        bus.subscribe("lifecycle.startup", receiver("normal"));
        bus.subscribe("lifecycle.startup", Priority.HIGHER, receiver("higher"));
        bus.subscribe("lifecycle.shutdown", receiver("other"));

        bus.sendMessage(Message2.create("lifecycle.startup", "go"));
        assertEquals(List.of("higher:go", "normal:go", "low:go"), delivered);

        delivered.clear();
        bus.unsubscribe("lifecycle.startup", low);
        bus.sendMessage("lifecycle.startup");
        assertEquals(List.of("higher:null", "normal:null"), delivered);
    }

    @Test
    public void aFailingReceiverStopsTheDefaultSendButNotTheSafeOne() {
        bus.subscribe("feature", Priority.HIGH, message -> {
            throw new MessageDeliveryException("refused", null);
        });
        bus.subscribe("feature", receiver("next"));

        try {
            bus.sendMessage(Message2.create("feature", "apply"));
            fail("the strict default dispatcher reports the failure");
        } catch (MessageBusException expected) {
            assertTrue(delivered.isEmpty());
        }

        bus.sendMessage(Message2.create("feature", "apply"), MessageDispatchers.safeDispatcher());
        assertEquals(List.of("next:apply"), delivered);
    }

    @Test
    public void aPostIsDeliveredOnTheBusThreadAndItsFailureStaysThere() {
        bus.subscribe("download", message -> {
            throw new MessageDeliveryException("refused", null);
        });
        bus.subscribe("ready", receiver("ready"));

        bus.postMessage(Message2.create("download"));
        bus.post("ready");
        assertTrue(delivered.isEmpty());

        busThread.forEach(Runnable::run);
        assertEquals(List.of("ready:null"), delivered);
    }
}
