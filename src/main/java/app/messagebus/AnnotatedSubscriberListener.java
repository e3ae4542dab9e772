/*
 * Hooks Guice so that every injected object is handed, after injection, to one shared
 * SubscriberRegistry. The registry subscribes that object's annotated methods on the given
 * MessageBus and ignores objects without @Subscriber.
 */
package app.messagebus;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import app.util2.Preconditions2;

public class AnnotatedSubscriberListener implements TypeListener {
    private final SubscriberRegistry registry;

    public AnnotatedSubscriberListener(MessageBus messageBus) {
        Preconditions2.checkNotNullWithMessage(messageBus, "messageBus parameter can't be null.");
        this.registry = new SubscriberRegistry(messageBus);
    }

    @Override
    public <I> void hear(TypeLiteral<I> typeLiteral, TypeEncounter<I> encounter) {
        encounter.register((InjectionListener<I>) registry::register);
    }
}
