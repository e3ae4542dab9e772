package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.serial.SerialBuffer;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.MessageHandler;
import comm.messages.SignatureVerifier;
import tunnel.WireMessageParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.handlers.ContentSyncHandler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's content sync (message 81, through the started program's message parser and
 * handler): its start, with the number of files and their total size, and its end reach the
 * content library's screens as block transfer messages, and each is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The sync message as the server writes it: status, file count, total size, block size, no blocks. */
    private static final class ServerSync extends CommMsg {
        private final int status;
        private final int files;
        private final long size;

        ServerSync(int status, int files, long size) {
            super(81);
            this.status = status;
            this.files = files;
            this.size = size;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeCount(status);
            out.writeCount(files);
            out.writeLong(size);
            out.writeCount(0);
            out.writeCount(0);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void receive(ServerSync sync) throws Exception {
        SerialBuffer wire = new SerialBuffer();
        assertTrue(sync.store(wire));
        wire.rewind();
        CommMsg message = agent.get(WireMessageParser.class).parse(wire, SignatureVerifier.DEFAULT);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(81)).handle(message, agent.get(CommClient.Full.class));
        assertTrue(message.isResponse());
    }

    @Test
    public void theSyncsStartAndEndReachTheLibrarysScreens() throws Exception {
        List<Message2> heard = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.block_transfered", heard::add);

        receive(new ServerSync(1, 3, 4096));
        receive(new ServerSync(2, 0, 0));
        for (int i = 0; i < 1000 && heard.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, heard.size());
        assertEquals("start", heard.get(0).getAction());
        assertEquals(3, heard.get(0).getExtras().getInt(ContentSyncHandler.TOTAL_FILES));
        assertEquals(4096, heard.get(0).getExtras().getLong(ContentSyncHandler.TOTAL_SIZE, -1));
        assertEquals("end", heard.get(1).getAction());
    }
}
