package app.messagebus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used for flagging methods that should receive a specific platform message, identified using dotted topic expression.
 * <p>
 * Target method takes either no arguments or a single {@link Message2} argument.
 * <pre>
 * {@literal @}Subscriptions(@Subscription("lifecycle"))
 * public void onStartedup(){...}
 *
 * {@literal @}Subscriptions(@Subscription("lifecycle.wipe"))
 * public void wipeStarted(){...}
 *
 * {@literal @}Subscriptions(@Subscription(value = "system.app", action = "running"))
 * public void appStarted(){...}
 *
 * {@literal @}Subscriptions(@Subscription(value = "system.app", action = "running"))
 * public void appStarted(Message2 message){...}
 * </pre>
 * @see Message2
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Subscription {
    /**
     * Dotted topic expression used for message routing.
     * <p>
     * Example: "my.app.lifecycle.onStartup"
     *
     * @return string topic expression
     */
    String value();

    /**
     * Message action to be compared with referenced message instance action.
     * If message action is defined, the arriving message must match it in order to get delivered.
     *
     * @return message action
     * @see Message2#matchesAction(String)
     */
    String action() default "";

    /**
     * Priority used when subscribing to the topic.
     *
     * @return message priority
     */
    Priority withPriority() default Priority.NORMAL;
}
