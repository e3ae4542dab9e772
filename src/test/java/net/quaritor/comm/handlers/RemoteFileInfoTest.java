package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import comm.messages.FileInfoMsg;
import comm.messages.FileOpFlags;
import comm.messages.MessageHandler;
import comm.messages.SignatureVerifier;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.start.AgentStart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tunnel.WireMessageParser;

/**
 * The console's file explorer on one file: the server's file info request (message 30) goes
 * through the started program's message parser to its file info handler, which answers with the
 * file's size, and deletes the file when the request says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileInfoTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A file info request as the server writes it: the file, the flags, no attributes, size or times. */
    private static final class ServerFileInfoRequest extends CommMsg {
        private final String file;
        private final int flags;

        ServerFileInfoRequest(String file, int flags) {
            super(30);
            this.file = file;
            this.flags = flags;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeString(file);
            out.writeCount(flags);
            out.writeCount(0);
            out.writeCount(0);
            out.writeLong(0L);
            out.writeLong(0L);
            out.writeLong(0L);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private FileInfoMsg ask(String file, FileOpFlags flag) throws Exception {
        SerialBuffer wire = new SerialBuffer();
        assertTrue(new ServerFileInfoRequest(file, FileOpFlags.toInt(java.util.EnumSet.of(flag))).store(wire));
        wire.rewind();
        CommMsg message = agent.get(WireMessageParser.class).parse(wire, SignatureVerifier.DEFAULT);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(30)).handle(message, agent.get(CommClient.Full.class));
        return (FileInfoMsg) message;
    }

    @Test
    public void aFilesSizeIsToldAndTheFileDeleted() throws Exception {
        File file = new File(agent.application().getFilesDir(), "report.txt");
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        FileInfoMsg reply = ask(file.getPath(), FileOpFlags.FLAGS_GET_WFD);
        assertTrue(reply.isResponse());
        assertEquals(3, reply.getFileInfo().getSize());

        assertTrue(ask(file.getPath(), FileOpFlags.FLAG_DELETE_FILE).isResponse());
        assertFalse(file.exists());
    }
}
