/*
 * Declares a single callback that takes raw bytes and returns a boolean.
 */
package agent.messaging;

public interface MessageHandler {
    boolean handleMessage(byte[] bytes);
}
