/*
 * Subscribes and unsubscribes a MessageReceiver as a whole for the topics listed in the
 * @Subscriptions on its class and superclasses, with each Subscription giving a topic and a
 * priority. Both register and unregister rebuild the list from the same annotations, so they touch
 * the same topics.
 */
package app.messagebus;

import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for registering and unregistering {@link MessageReceiver} objects for the topics
 * declared by their class-level {@link Subscriptions}.
 */
public class SubscriberRegistrar {
    private static final Logger log = LoggerFactory.getLogger(SubscriberRegistrar.class);

    private final MessageBus messageBus;

    public SubscriberRegistrar(MessageBus messageBus) {
        Preconditions2.checkNotNullWithMessage(messageBus, "messageBus parameter can't be null.");
        this.messageBus = messageBus;
    }

    private static List<Subscription> extractSubscriptions(Iterable<Subscriptions> subscriptions) {
        List<Subscription> result = new ArrayList<>();
        for (Subscriptions item : subscriptions) {
            result.addAll(Arrays.asList(item.value()));
        }
        return result;
    }

    private static Iterable<Subscriptions> findSubscriptions(Object instance) {
        Class<?> type = instance.getClass();
        List<Subscriptions> subscriptions = AnnotationScanner.findAnnotations(type, Subscriptions.class);
        if (subscriptions.isEmpty()) {
            if (AnnotationScanner.findAnnotations(type, MessageListener.class).isEmpty()) {
                log.warn("{} implements message listener interface, but does not provide @{} targets and it is not marked with {}", type, Subscriptions.class, MessageListener.class);
            }

            return Collections.emptyList();
        }

        return subscriptions;
    }

    public void register(MessageReceiver messageReceiver) {
        for (Subscription subscription : extractSubscriptions(findSubscriptions(messageReceiver))) {
            // The action of each Subscription is not read here, so no action filter is applied to
            // this receiver.
            messageBus.subscribe(
                    subscription.value(),
                    subscription.withPriority(),
                    messageReceiver
            );
        }
    }

    public void unregister(MessageReceiver messageReceiver) {
        for (Subscription subscription : extractSubscriptions(findSubscriptions(messageReceiver))) {
            messageBus.unsubscribe(subscription.value(), messageReceiver);
        }
    }
}
