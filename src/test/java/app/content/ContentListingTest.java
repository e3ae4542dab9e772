package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.messagebus.MessageBus;
import app.serial.SerialBuffer;
import app.util2.DateUtils2;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.MessageHandler;
import comm.messages.SignatureVerifier;
import tunnel.WireMessageParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's content library listing (message 80, through the started program's message parser
 * and handler): the listed files come into the library; a later complete listing keeps a file the
 * library holds with its download and removes the files it no longer names, and the library's
 * screens are told. Each part is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListingTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A file of the listing: id, version, name, folder. */
    private static final class Listed {
        final int fileId;
        final int version;
        final String name;
        final String path;

        Listed(int fileId, int version, String name, String path) {
            this.fileId = fileId;
            this.version = version;
            this.name = name;
            this.path = path;
        }
    }

    /** The listing as the server writes it: sequence, flags (bit 1: more parts follow), the items. */
    private static final class ServerListing extends CommMsg {
        private final boolean partial;
        private final Listed[] files;

        ServerListing(boolean partial, Listed... files) {
            super(80);
            this.partial = partial;
            this.files = files;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeCount(1);
            out.writeCount(partial ? 1 : 0);
            out.writeCount(files.length);
            long now = DateUtils2.toFileTime(System.currentTimeMillis());
            for (Listed file : files) {
                out.writeCount(0);                 // type
                out.writeCount(0);                 // sub type
                out.writeCount(0);                 // category
                out.writeLong(file.fileId);
                out.writeLong(now);                // added
                out.writeLong(now);                // modified
                out.writeString(file.name);
                out.writeString(file.name);        // title
                out.writeString(file.path);
                out.writeString("");               // hash
                out.writeString("");               // url
                out.writeLong(0);                  // start
                out.writeLong(0);                  // end
                out.writeCount(0);                 // priority
                out.writeString("text/plain");
                out.writeCount(0);                 // flags
                out.writeCount(0);                 // tags
                out.writeCount(file.version);
            }
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void receive(ServerListing listing) throws Exception {
        SerialBuffer wire = new SerialBuffer();
        assertTrue(listing.store(wire));
        wire.rewind();
        CommMsg message = agent.get(WireMessageParser.class).parse(wire, SignatureVerifier.DEFAULT);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(80)).handle(message, agent.get(CommClient.Full.class));
        assertTrue(message.isResponse());
    }

    private static List<String> files(ContentManager library) {
        List<String> names = new ArrayList<>();
        for (ContentItem item : library.listAllItems()) {
            if (!item.isFolder()) {
                names.add(item.getFriendlyName());
            }
        }
        return names;
    }

    @Test
    public void theServersListingBecomesTheLibrary() throws Exception {
        ContentManager library = agent.get(ContentManager.class);
        AtomicInteger updates = new AtomicInteger();
        agent.get(MessageBus.class).subscribe(ContentIntentActions.CONTENT_UPDATE_ACTION, message -> updates.incrementAndGet());

        receive(new ServerListing(true, new Listed(7, 2, "Report.txt", "%contentmgmt%/docs/")));
        receive(new ServerListing(false, new Listed(8, 1, "Plan.txt", "%contentmgmt%/docs/")));
        assertEquals(Set.of("Report.txt", "Plan.txt"), new HashSet<>(files(library)));
        assertEquals(1, updates.get());

        ContentItem report = library.findByFileVersion(7, 2);
        report.setDownloaded(true);
        library.updateDownloadStatus(report);

        receive(new ServerListing(false, new Listed(7, 2, "Report.txt", "%contentmgmt%/docs/")));
        assertEquals(List.of("Report.txt"), files(library));
        assertTrue(library.findByFileVersion(7, 2).isDownloaded());
        assertNull(library.findByFileVersion(8, 1));
        assertEquals(2, updates.get());
    }
}
