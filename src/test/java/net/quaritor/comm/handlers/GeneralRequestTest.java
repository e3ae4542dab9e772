package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;
import comm.messages.AttestationRequestType;
import java.util.concurrent.CompletableFuture;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The server's general request (message 38) on the started plain device, whose general request module binds only the
 * fallback: a request of a type the agent does not know is answered with its own data as an unknown request; a known
 * type that no module of this device handles (the Knox attestation) is not answered.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralRequestTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnknownRequestIsAnsweredAndAnUnhandledOneIsNot() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerRequest(AttestationRequestType.ATTESTATION.asInteger(), "nonce"));
            server.send(new ServerRequest(9, "hello"));

            // the handlers run on the main looper: the test idles it while the server reads; the requests are
            // handled in order, so the first answer would be the attestation's if it had one
            CompletableFuture<GeneralReqMsg> answer = CompletableFuture.supplyAsync(() -> {
                try {
                    return server.receive(38, new GeneralReqMsg());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            ServerCheckInTest.await(answer::isDone);
            GeneralReqMsg reply = answer.get();
            assertTrue(reply.isResponse());
            assertEquals(AttestationRequestType.UNKNOWN, reply.getRequestType());
            assertEquals("hello", reply.getDataBuffer().readString());
            service.destroy();
        }
    }

    /** The server's side of message 38: the request type's number, then the request's data. */
    private static final class ServerRequest extends CommMsg {
        final int type;
        final String text;

        ServerRequest(int type, String text) {
            super(38);
            this.type = type;
            this.text = text;
            clearRequestFlag(); // neither notification nor response: a request
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) throws java.io.IOException {
            SerialBuffer data = new SerialBuffer();
            data.writeString(text);
            buffer.writeCount(type);
            buffer.writeBufferCopy(data);
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) {
            return false;
        }
    }
}
