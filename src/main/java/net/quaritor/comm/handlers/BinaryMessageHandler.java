/*
 * Routes each incoming binary message to a data handler chosen by the injected factory, runs that
 * handler, and turns I/O failures into the comm layer's exception type.
 */
package net.quaritor.comm.handlers;

import java.io.IOException;

import javax.inject.Inject;

import app.messagebus.MessageBus;

import comm.messages.BaseDataHandler;
import comm.messages.BinaryMessage;
import comm.messages.CommException;
import comm.messages.HandlerFactory;

public class BinaryMessageHandler extends MessageHandlerBase<BinaryMessage> {
    private final HandlerFactory binaryDataMsgHandlerFactory;

    @Inject
    public BinaryMessageHandler(MessageBus messageBus, HandlerFactory binaryDataMsgHandlerFactory) {
        super(messageBus);
        this.binaryDataMsgHandlerFactory = binaryDataMsgHandlerFactory;
    }

    @Override
    public void handle(BinaryMessage msg) throws CommException {
        BaseDataHandler handler = binaryDataMsgHandlerFactory.createHandler(msg);
        // When the factory finds no handler, the message is dropped with no reply and no error.
        if (handler != null) {
            try {
                handler.handle(msg);
            } catch (IOException ioe) {
                throw new CommException(ioe);
            }
        }
    }
}
