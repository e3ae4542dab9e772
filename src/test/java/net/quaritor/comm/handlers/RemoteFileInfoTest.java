package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;
import app.storage2.PathProvider;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import comm.messages.FileBlockMsg;
import comm.messages.FileInfoMsg;
import comm.messages.FileOpFlags;
import comm.messages.MessageHandler;
import comm.messages.SignatureVerifier;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
 * file's size, and deletes the file when the request says so. The console's file transfer
 * (message 25, file blocks): a file the server sends in blocks is written on the device, and the
 * server fetches a device file back in a block, also through a temporary copy that goes once it is sent.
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

    /** A file block as the server writes it, not streamed: status, file name, block number, data. */
    private static final class ServerFileBlock extends CommMsg {
        private final int status;
        private final String file;
        private final int blockNumber;
        private final byte[] data;

        ServerFileBlock(int status, String file, int blockNumber, String data) {
            super(25);
            this.status = status;
            this.file = file;
            this.blockNumber = blockNumber;
            this.data = data.getBytes(StandardCharsets.US_ASCII);
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeCount(status);
            out.writeString(file);
            out.writeCount(blockNumber);
            out.writeBufferCopy(new SerialBuffer(data));
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private CommMsg deliver(CommMsg request) throws Exception {
        SerialBuffer wire = new SerialBuffer();
        assertTrue(request.store(wire));
        wire.rewind();
        CommMsg message = agent.get(WireMessageParser.class).parse(wire, SignatureVerifier.DEFAULT);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(message.getMsgType())).handle(message, agent.get(CommClient.Full.class));
        return message;
    }

    private FileInfoMsg ask(String file, FileOpFlags flag) throws Exception {
        return (FileInfoMsg) deliver(new ServerFileInfoRequest(file, FileOpFlags.toInt(java.util.EnumSet.of(flag))));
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

    @Test
    public void aCopyForSendingReplacesAnOlderCopyOfAChangedFile() throws Exception {
        File file = new File(agent.application().getFilesDir(), "logs/agent.log");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "new log lines".getBytes(StandardCharsets.US_ASCII));
        File copy = new File(agent.get(PathProvider.class).getTmpDirectory() + file.getPath() + ".mtx.tmp");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), "old lines".getBytes(StandardCharsets.US_ASCII));

        FileInfoMsg reply = (FileInfoMsg) deliver(new ServerFileInfoRequest(file.getPath(),
                FileOpFlags.toInt(java.util.EnumSet.of(FileOpFlags.FLAGS_GET_WFD, FileOpFlags.FLAGS_COPY_FOR_SEND))));
        assertTrue(reply.hasFlag(FileOpFlags.FLAGS_FILE_MODIFIED));
        assertEquals("new log lines", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void aFileIsSentToTheDeviceInBlocksAndFetchedBack() throws Exception {
        File file = new File(agent.application().getFilesDir(), "sent/report.txt");
        deliver(new ServerFileBlock(0, file.getPath(), 0, "Quarterl"));
        deliver(new ServerFileBlock(FileBlockMsg.RESULT_OK, file.getPath(), 1, "y report"));

        // the blocks are written on the saver's own thread; the file is whole once renamed to its name
        long deadline = System.currentTimeMillis() + 20_000;
        while (!(file.isFile() && "Quarterly report".equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII)))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("Quarterly report", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        // an upload request (all of 0xCA in the header): the file goes to the server as its last block
        FileBlockMsg block = (FileBlockMsg) deliver(new ServerFileBlock(0xCA, file.getPath(), 0, ""));
        assertEquals(FileBlockMsg.RESULT_OK, block.getCommandBits());
        assertEquals("Quarterly report", new String(block.getBlockData().toByteArray(), StandardCharsets.US_ASCII));

        // the file sent again replaces the one on the device
        deliver(new ServerFileBlock(FileBlockMsg.RESULT_OK, file.getPath(), 0, "Yearly report"));
        deadline = System.currentTimeMillis() + 20_000;
        while (!"Yearly report".equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("Yearly report", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    /**
     * An upload through a temporary copy (flag 2): the device file is copied into the agent's temporary folder and
     * sent from there (an earlier copy replaced), and the copy goes once its last block is sent; a name that leads out of the temporary folder
     * is not sent.
     */
    @Test
    public void aFileFetchedThroughATemporaryCopyLeavesNoCopyAndNoneLeavesTheTemporaryFolder() throws Exception {
        File file = new File(agent.application().getFilesDir(), "logs/agent.log");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "log lines".getBytes(StandardCharsets.US_ASCII));
        String tmp = agent.get(PathProvider.class).getTmpDirectory();
        File copy = new File(tmp + file.getPath() + ".mtx.tmp");
        // a copy left from an earlier fetch is replaced
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), "old lines".getBytes(StandardCharsets.US_ASCII));

        FileBlockMsg block = (FileBlockMsg) deliver(new ServerFileBlock((FileBlockMsg.FLAG_TMP << 16) | 0xCA, file.getPath(), 0, ""));
        assertEquals(FileBlockMsg.RESULT_OK, block.getCommandBits());
        assertEquals("log lines", new String(block.getBlockData().toByteArray(), StandardCharsets.US_ASCII));
        assertFalse(copy.exists());
        assertTrue(file.exists());

        // a copy left beside the temporary folder is out of its reach
        File outside = new File(new File(tmp).getCanonicalFile().getParentFile(), "secret.txt.mtx.tmp");
        Files.write(outside.toPath(), "secret".getBytes(StandardCharsets.US_ASCII));
        block = (FileBlockMsg) deliver(new ServerFileBlock((FileBlockMsg.FLAG_TMP << 16) | 0xCA, "/../secret.txt", 0, ""));
        assertEquals(0xCA, block.getCommandBits());
        assertEquals(0, block.getBlockSize());
        assertTrue(outside.exists());
    }
}
