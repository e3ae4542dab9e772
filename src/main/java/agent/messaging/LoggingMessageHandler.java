/*
 * Message callback that logs the sender and topic at info level and discards the payload.
 */
package agent.messaging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingMessageHandler implements NamedBytesCallback {
    private static final Logger logger = LoggerFactory.getLogger(LoggingMessageHandler.class);

    @Override
    public void onDataReceived(String sender, String topic, byte[] payload) {
        logger.info("processMessage({},{})", sender, topic);
    }
}
