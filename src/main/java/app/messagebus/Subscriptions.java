package app.messagebus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used for flagging class methods to be invoked once their target {@link Subscription}
 * notifications arrive.
 * <p>
 * <strong>Important: Class must be marked by {@link Subscriber} so it gets correct processing from
 * {@link AnnotatedSubscriberListener}</strong>
 * <p>
 * When placed on a {@link MessageReceiver} class, it lists the topics that receiver is subscribed to.
 *
 * @see Subscriber
 * @see Subscription
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Subscriptions {
    /**
     * List of {@link Subscription} instances providing information to which message callbacks
     * this particular method will receive message callbacks.
     *
     * @return subscription array
     */
    Subscription[] value();
}
