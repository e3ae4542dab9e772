/*
 * Dispatches general request messages to the command handler registered for their request type and
 * sends back whatever that handler returns. The injected map is the only routing table, so a type
 * without an entry gets no reply.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import comm.handlers.CommandHandler;

import java.util.Map;

import app.messagebus.MessageBus;

import comm.messages.AttestationRequestType;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.GeneralReqMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceGeneralReqMessageHandler extends MessageHandlerBase<GeneralReqMsg> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceGeneralReqMessageHandler.class);

    private final Map<AttestationRequestType, CommandHandler> handlers;

    @Inject
    public DeviceGeneralReqMessageHandler(Map<AttestationRequestType, CommandHandler> handlers,
                                          MessageBus messageBus) {
        super(messageBus);

        this.handlers = handlers;
    }

    @Override
    public void handle(final GeneralReqMsg message) {
        // An UNKNOWN type is answered by sending the incoming message itself back as the response,
        // without consulting the map.
        if (message.getRequestType() == AttestationRequestType.UNKNOWN) {
            LOGGER.debug("Unknown message {}", message);
            sendResponse(message);
        } else {
            final CommandHandler commandHandler = handlers.get(message.getRequestType());
            // A missing mapping is only logged; the sender receives nothing.
            if (commandHandler == null) {
                LOGGER.error("Cannot find handler for general req #{}", message.getRequestType());
            } else {
                final CommMsg response = commandHandler.handle(message);
                LOGGER.debug("Responding with message {}", response);
                // A handler may return null to mean no reply; the null is still logged above.
                if (response != null) {
                    sendResponse(response);
                }
            }
        }
    }
}
