package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.serial.SerialBuffer;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.MessageHandler;
import comm.messages.SignatureVerifier;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import tunnel.WireMessageParser;

/**
 * The content library: a file the server lists is requested from the library, arrives as the
 * server's streamed file blocks (message 25, through the started program's message parser and
 * its file block handler), is written to the library's cache and shows as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryDownloadTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A content file block as the server writes it: streamed, the file id and version in the block fields. */
    private static final class ServerFileBlock extends CommMsg {
        private final int status;
        private final int blockNumber;
        private final byte[] data;
        private final int fileId;
        private final int version;
        private final int totalBlocks;

        ServerFileBlock(int status, int blockNumber, String data, int fileId, int version, int totalBlocks) {
            super(25);
            this.status = status;
            this.blockNumber = blockNumber;
            this.data = data.getBytes(StandardCharsets.US_ASCII);
            this.fileId = fileId;
            this.version = version;
            this.totalBlocks = totalBlocks;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeCount((4 << 16) | status);
            out.writeCount(blockNumber);
            out.writeBufferCopy(new SerialBuffer(data));
            out.writeCount(fileId);
            out.writeCount(version);
            out.writeCount(totalBlocks);
            return true;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private void receive(ServerFileBlock block) throws Exception {
        SerialBuffer wire = new SerialBuffer();
        assertTrue(block.store(wire));
        wire.rewind();
        CommMsg message = agent.get(WireMessageParser.class).parse(wire, SignatureVerifier.DEFAULT);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(25)).handle(message, null);
    }

    @Test
    public void aListedFileIsDownloadedFromTheServersBlocks() throws Exception {
        ContentManager library = agent.get(ContentManager.class);
        library.saveItem(ContentItem.create(0, 0, 0, 0, "report.txt", "%contentmgmt%/docs/", null, null, 0, -1, 0,
                Collections.singletonList("sales"), 2, "Report.txt", 7, 0, "text/plain", true, false, false,
                System.currentTimeMillis()));

        List<ContentItem> listed = library.listAllItems();
        assertEquals(1, listed.size());
        ContentItem item = listed.get(0);
        assertEquals("Report.txt", item.getFriendlyName());
        assertFalse(item.isDownloaded());

        // The library checks a download's size against the data folder's free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        assertTrue(agent.get(ContentLibraryHelper.class).initiateMultipleDownload(listed, true));

        receive(new ServerFileBlock(0, 0, "Quarterl", 7, 2, 2));
        receive(new ServerFileBlock(200, 1, "y report", 7, 2, 2));

        await(() -> library.findByFileVersion(7, 2).isDownloaded());
        File copy = new File(library.findByFileVersion(7, 2).getSystemPath());
        assertEquals("Quarterly report", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.US_ASCII));
        assertEquals(1, library.countDownloaded());
        assertFalse(agent.get(ContentDownloadManager.class).hasJob(7, 2));
    }
}
