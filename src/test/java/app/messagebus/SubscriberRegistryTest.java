package app.messagebus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The agent's SLF4J provider logs through android.util.Log, which needs the Android host.
@RunWith(RobolectricTestRunner.class)
public class SubscriberRegistryTest {
    private final MessageBus bus = new MessageBus(Runnable::run);
    private static final List<String> calls = new ArrayList<>();

    @Subscriber
    static class FeatureHandler {
        @Subscriptions(@Subscription(value = "feature", action = "apply"))
        void onApply(Message2 message) {
            calls.add("apply " + message.getExtras().getString("name"));
        }

        @Subscriptions({@Subscription("lifecycle.startup"), @Subscription("lifecycle.shutdown")})
        private void onLifecycle() {
            calls.add("lifecycle");
        }
    }

    @Subscriptions({@Subscription("package.installed"), @Subscription("package.removed")})
    static class PackageReceiver implements MessageReceiver {
        @Override
        public void receive(Message2 message) {
            calls.add(message.getDestination());
        }
    }

    @Test
    public void annotatedMethodsGetTheirDestinationsAndOnlyTheirAction() {
        calls.clear();
        new SubscriberRegistry(bus).register(new FeatureHandler());
        MessageBundle extras = new MessageBundle();
        extras.putString("name", "camera");

        bus.sendMessage(Message2.create("feature", "apply", extras));
        bus.sendMessage(Message2.create("feature", "rollback", extras));
        bus.sendMessage("lifecycle.startup");
        bus.sendMessage("lifecycle.shutdown");

        assertEquals(List.of("apply camera", "lifecycle", "lifecycle"), calls);
    }

    @Test
    public void aReceiverGetsTheDestinationsItsClassListsUntilUnregistered() {
        calls.clear();
        SubscriberRegistrar registrar = new SubscriberRegistrar(bus);
        PackageReceiver receiver = new PackageReceiver();
        registrar.register(receiver);

        bus.sendMessage("package.installed");
        bus.sendMessage("package.changed");
        registrar.unregister(receiver);
        bus.sendMessage("package.removed");

        assertEquals(List.of("package.installed"), calls);
    }
}
