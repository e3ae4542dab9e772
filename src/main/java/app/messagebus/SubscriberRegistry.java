/*
 * Turns @Subscriber objects into bus subscriptions. register scans the class chain for methods
 * carrying @Subscriptions, checks each method's signature, and subscribes one MethodSubscriber per
 * Subscription entry. A MethodSubscriber filters by action, then calls the method reflectively,
 * passing either nothing or the message. Class names already seen are remembered, so only the
 * first registered instance of each class is subscribed.
 */
package app.messagebus;

import app.util2.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry used for {@link MessageBus} subscriptions processing.
 */
public class SubscriberRegistry {
    private static final int SINGLE_ARGUMENT_COUNT = 1;
    private static final Logger log = LoggerFactory.getLogger(SubscriberRegistry.class);

    /**
     * Holds the fully qualified names of classes already processed; entries are never removed.
     */
    private final Set<String> registeredClasses = new HashSet<>();
    private final MessageBus messageBus;

    public SubscriberRegistry(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    /**
     * Register subscription when couple of conditions are evaluated as true:
     * <ul>
     *     <li>class is marked for processing using {@link Subscriber}</li>
     *     <li>class implements at least one method annotated by {@link Subscriptions}</li>
     * </ul>
     *
     * @param instance instance to be registered
     */
    public void register(Object instance) {
        if (!AnnotationScanner.hasAnnotation(instance.getClass(), Subscriber.class)) {
            return;
        }

        Class<?> targetClass = instance.getClass();
        String cn = targetClass.getName();

        // A second instance of a class already seen is logged as a duplicate and not subscribed,
        // even when it is a different object.
        if (registeredClasses.contains(cn)) {
            log.error("{}| DUPLICATED subscription - class: {}", Thread.currentThread().getName(), cn);
            return;
        }

        // The name is recorded before scanning, so a class with no target methods is also skipped
        // on later calls.
        registeredClasses.add(cn);

        Map<Method, Subscriptions> subscriptions = AnnotationScanner.findAnnotatedMethods(targetClass, new SubscriptionFinder());

        if (subscriptions.isEmpty()) {
            log.warn("{} declares @{}, but does not provide @{} target methods", targetClass, Subscriber.class, Subscriptions.class);
            return;
        }

        log.info("{}|{} subscribes: {}", Thread.currentThread().getName(), instance.getClass(), subscriptions);

        for (Map.Entry<Method, Subscriptions> methods : subscriptions.entrySet()) {
            registerMethod(instance, methods.getKey(), methods.getValue());
        }
    }

    /**
     * One Subscriptions holding two Subscription entries yields two MethodSubscribers for the same
     * method, each with its own topic, action and priority.
     */
    private void registerMethod(Object instance, Method method, Subscriptions subscriptions) {
        checkSignature(method);
        // This lets package-private or private handlers, such as onDeviceReady in
        // DeviceStartupNotifier, be invoked.
        method.setAccessible(true);
        for (Subscription subscription : subscriptions.value()) {
            String topic = subscription.value();
            String action = subscription.action();
            Priority priority = subscription.withPriority();
            MethodSubscriber subscriber = new MethodSubscriber(action, method, instance);
            messageBus.subscribe(topic, priority, subscriber);
        }
    }

    private static void checkSignature(Method method) {
        Class<?>[] argumentTypes = method.getParameterTypes();
        String s = String.format("Method %s is not compatible with %s. Method should have zero arguments or single %s argument", method, Subscriptions.class, Message2.class);
        // Only () and (Message2) are accepted. A method taking (String) or (Message2, Object)
        // throws IllegalStateException before anything is subscribed for it. The type match is
        // exact, so a subtype or supertype parameter is also rejected.
        boolean badArgs = argumentTypes.length > 1 || argumentTypes.length == SINGLE_ARGUMENT_COUNT && !argumentTypes[0].equals(Message2.class);
        if (badArgs) {
            throw new IllegalStateException(s);
        }
    }

    private static final class MethodSubscriber implements MessageReceiver {
        private final String action;
        private final Method method;
        private final Object target;

        private MethodSubscriber(String action, Method method, Object target) {
            this.action = action;
            this.method = method;
            this.target = target;
        }

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            // An empty action accepts every message on the topic; otherwise Message2.matchesAction
            // decides whether the message is delivered.
            if (!StringUtils.isNullOrEmpty(action) && !message.matchesAction(action))
            {
                return;
            }
            try {
                invokeHandler(message);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Wrong state, can not access the method", e);
            } catch (InvocationTargetException e) {
                // A handler's own exception is wrapped in MessageDeliveryException for the
                // dispatcher to handle. strictDispatcher rethrows it and stops delivery to the
                // remaining receivers, while safeDispatcher logs it and continues.
                throw new MessageDeliveryException(method.toString() + " invocation failed", e);
            }
        }

        private void invokeHandler(Message2 message) throws IllegalAccessException, InvocationTargetException {
            Class<?>[] argumentTypes = method.getParameterTypes();
            if (argumentTypes.length == 0)
            {
                method.invoke(target);
            }
            else
            {
                method.invoke(target, message);
            }
        }
    }

    private static class SubscriptionFinder implements AnnotationScanner.AnnotationSelector<Subscriptions, Method, List<Annotation>> {
        @Override
        public Subscriptions select(Method instance, List<Annotation> annotations) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Subscriptions) {
                    return (Subscriptions) annotation;
                }
            }
            return null;
        }
    }
}
