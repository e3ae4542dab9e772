/*
 * Turns a feature name into a FEATURE_NOT_SUPPORTED log event on the message bus. The name is
 * first translated through the name mapper, then wrapped in a bus message by the factory, and the
 * message is sent at once.
 */
package app.feature;

import ds.message.BusMessageFactory;

import javax.inject.Inject;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

import naming.NameMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports features that are not supported.
 */
public class FeatureNotSupportedHandler {

    private static final Logger logger = LoggerFactory.getLogger(FeatureNotSupportedHandler.class);

    private final NameMapper nameMapper;
    private final BusMessageFactory messageFactory;
    private final MessageBus sender;

    @Inject
    public FeatureNotSupportedHandler(NameMapper nameMapper,
                                      BusMessageFactory messageFactory,
                                      MessageBus sender) {
        this.nameMapper = nameMapper;
        this.messageFactory = messageFactory;
        this.sender = sender;
    }

    /**
     * This method reports unsupported feature.
     * @param featureName payload name
     */
    public void reportUnsupportedFeature(final String featureName) {
        logger.debug("- begin");
        // The raw feature name is not sent. Only the mapped form reaches the message, so a name
        // the mapper translates differently changes what the receiver sees.
        String mappedName = nameMapper.map(featureName);
        sender.send(messageFactory.createMessage(mappedName,
                LogEventType.FEATURE_NOT_SUPPORTED));
        logger.debug("- end");
    }

}
