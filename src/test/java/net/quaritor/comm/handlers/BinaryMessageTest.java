package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;

import java.util.concurrent.CompletableFuture;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The server's binary messages (message 33) go to the handler their type names: a certificate
 * (type 4) the server asks an answer for is acknowledged with a reply of the same type.
 */
@RunWith(RobolectricTestRunner.class)
public class BinaryMessageTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's side of message 33: the binary type, then the payload (with its length). */
    private static final class ServerBinaryMsg extends CommMsg {
        int type;
        byte[] payload;

        ServerBinaryMsg(int type, byte[] payload) {
            super(33);
            this.type = type;
            this.payload = payload;
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.writeCount(type);
            buffer.writeBufferContent(new SerialBuffer(payload));
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            type = buffer.readCount();
            payload = buffer.copyBuffer().toByteArray();
            return true;
        }
    }

    @Test
    public void aCertificateMessageIsAcknowledged() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            ServerBinaryMsg request = new ServerBinaryMsg(4, new byte[] {1, 2, 3, 4});
            request.clearRequestFlag(); // neither notification nor response: a request
            server.send(request);

            // the handler runs on the main looper: the test idles it while the server reads
            CompletableFuture<ServerBinaryMsg> answer = CompletableFuture.supplyAsync(() -> {
                try {
                    return server.receive(33, new ServerBinaryMsg(0, new byte[0]));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            ServerCheckInTest.await(answer::isDone);
            ServerBinaryMsg reply = answer.get();
            assertTrue(reply.isResponse());
            assertEquals(4, reply.type);
            service.destroy();
        }
    }
}
