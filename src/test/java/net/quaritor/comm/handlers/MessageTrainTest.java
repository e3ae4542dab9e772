package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;

import comm.messages.BinaryMessage;
import comm.messages.BinaryMessageType;
import comm.messages.FileInfoMsg;
import comm.messages.FileOpFlags;
import comm.messages.SignatureVerifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumSet;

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

import tunnel.WireMessageParser;

/**
 * The server's message train (binary message 33 of type MESSAGE_TRAIN) on a connected agent: the
 * file request it carries is carried out, and the agent answers with the train of its replies.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTrainTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A file info request as the server writes it: the file, the flags, no attributes, size or times. */
    private static final class ServerFileInfoRequest extends CommMsg {
        private final String file;

        ServerFileInfoRequest(String file) {
            super(30);
            this.file = file;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeString(file);
            out.writeCount(FileOpFlags.toInt(EnumSet.of(FileOpFlags.FLAG_DELETE_FILE)));
            out.writeCount(0);
            out.writeCount(0);
            out.writeLong(0L);
            out.writeLong(0L);
            out.writeLong(0L);
            return true;
        }
    }

    @Test
    public void theTrainsFileRequestIsCarriedOutAndAnswered() throws Exception {
        File file = new File(agent.application().getFilesDir(), "old-report.txt");
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            SerialBuffer inner = new SerialBuffer();
            assertTrue(new ServerFileInfoRequest(file.getPath()).store(inner));
            BinaryMessage train = new BinaryMessage(BinaryMessageType.MESSAGE_TRAIN.getId());
            train.getBuffer().appendBuffer(inner);
            server.send(train);

            BinaryMessage answer = server.receive(33, new BinaryMessage());
            assertTrue(answer.isResponse());
            assertEquals(BinaryMessageType.MESSAGE_TRAIN, answer.getMessageType());
            assertFalse(file.exists());
            CommMsg reply = agent.get(WireMessageParser.class).parse(answer.getBuffer(), SignatureVerifier.DEFAULT);
            assertTrue(reply instanceof FileInfoMsg);
            assertTrue(reply.isResponse());
            service.destroy();
        }
    }
}
