package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;

import comm.messages.ActionCallback;
import comm.messages.CommMessageSender;
import comm.messages.RawBufferHandler;
import comm.messages.SignatureVerificationException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * A message for a destination without a subscriber waits for one; when none comes in time, the
 * sender gets an error response.
 */
public class CommClientTest {

    @Test
    public void aNewerMessageForTheSameDestinationWaitsItsOwnTimeout() throws Exception {
        List<SerialBuffer> answered = new CopyOnWriteArrayList<>();
        RawBufferHandler rawBufferHandler = new RawBufferHandler() {
            @Override
            public void handle(SerialBuffer buffer) {
            }

            @Override
            public CommMsg createErrorResponse(SerialBuffer buffer) {
                answered.add(buffer);
                return new CommMuxMsg(251);
            }
        };
        CommMessageSender sender = new CommMessageSender() {
            @Override
            public boolean send(CommMsg message) {
                return true;
            }
        };
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onStatus(SignatureVerificationException t) {
            }

            @Override
            public void onAppName(String appName) {
            }
        };
        CommClient client = new CommClient(Collections.emptyMap(), Collections.emptyMap(), rawBufferHandler,
                Collections.emptySet(), null, null, sender, callback);
        SerialBuffer first = new SerialBuffer();
        SerialBuffer second = new SerialBuffer();

        client.distributeBuffer(null, "com.example.app", first, 300);
        Thread.sleep(50);
        client.distributeBuffer(null, "com.example.app", second, 2500);
        Thread.sleep(850);
        assertTrue(answered.isEmpty());

        for (int i = 0; i < 100 && answered.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(Collections.singletonList(second), answered);
    }
}
