/*
 * Turns raw bytes received for a destination and action into a MessageBundle by Java
 * deserialization, then publishes the result on the injected MessageBus as a Message2. If reading
 * the stream or resolving a class fails, the error is logged and the message is dropped, so
 * nothing is published.
 */
package agent.messaging;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class CopeMessageHandler implements NamedBytesCallback {
    private static final Logger logger = LoggerFactory.getLogger(CopeMessageHandler.class);

    private final MessageBus messageQueue;

    @Inject
    public CopeMessageHandler(MessageBus messageQueue) {
        this.messageQueue = messageQueue;
    }

    @Override
    public void onDataReceived(String destination, String action, byte[] bytes) {
        try {
            Message2 publishObject = Message2.create(destination, action, deserializeMessage(bytes));
            messageQueue.publish(publishObject);
        } catch (IOException | ClassNotFoundException e) {
            logger.error("Exception occurred while processing message parcelable", e);
        }
    }

    /**
     * Empty input yields a new empty bundle without opening a stream, because ObjectInputStream
     * reads a header when it is constructed and would fail on zero bytes. A stream holding another
     * type fails the cast with ClassCastException, which onDataReceived does not catch.
     */
    static MessageBundle deserializeMessage(byte[] data) throws IOException, ClassNotFoundException {
        if (data.length == 0) {
            return new MessageBundle();
        }

        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
             ObjectInput objectInputStream = new ObjectInputStream(byteArrayInputStream)
        ) {
            return (MessageBundle) objectInputStream.readObject();
        }
    }
}
