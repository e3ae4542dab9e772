package app.messagebus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation used for flagging class that contains {@link SubscriberRegistry} target methods, annotated
 * by {@link Subscriptions}
 *
 * @see Subscriptions
 * @see SubscriberRegistry
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Subscriber {
}
