package app.messagebus;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

/**
 * This class is responsible to find and register message receivers.
 * It is based on a {@link TypeListener}, which will inspect all the guice instances at runtime,
 * and find the {@link MessageReceiver} instances. Then we need to do is to
 * register the instances in the {@link MessageBus} instance, so the instance method
 * will notified of the messages.
 */
public class SubscriberRegistrationListener implements TypeListener {
    private final SubscriberRegistrar registerInjected;

    /**
     * Shares the bus with AnnotatedSubscriberListener, so one object may be registered by both
     * listeners.
     */
    public SubscriberRegistrationListener(MessageBus messageBus) {
        registerInjected = new SubscriberRegistrar(messageBus);
    }

    private void register(MessageReceiver instance) {
        registerInjected.register(instance);
    }

    @Override
    public <I> void hear(
            TypeLiteral<I> typeLiteral, TypeEncounter<I> encounter) {
        // Runs after Guice injects each instance of every matched type; only MessageReceiver
        // instances are registered, by their class-level Subscriptions.
        encounter.register((InjectionListener<I>) injectee -> {
            if (injectee instanceof MessageReceiver){
                register((MessageReceiver) injectee);
            }
        });
    }
}
