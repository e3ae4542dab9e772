package app.messagebus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link MessageReceiver} that subscribes itself at run time (through
 * {@link MessageBus#subscribe(String, MessageReceiver)}) instead of declaring class-level
 * {@link Subscriptions}.
 *
 * @see SubscriberRegistrar
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageListener {
}
