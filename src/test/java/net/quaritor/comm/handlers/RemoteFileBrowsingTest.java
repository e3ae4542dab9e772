package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.serial.SerialBuffer;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.CommDirectoryInfo;
import comm.messages.FileInfo;
import comm.messages.MessageHandler;
import comm.messages.SignatureVerifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tunnel.WireMessageParser;

/**
 * The console's file explorer: the server's directory request (message 31) goes through the
 * started program's message parser to its directory info handler, which answers with the
 * folder's readable entries; a folder that does not exist yet is made.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileBrowsingTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A directory query as the server writes it: the query type, the folder, no time, no files. */
    private static final class ServerDirectoryQuery extends CommMsg {
        private final String folder;

        ServerDirectoryQuery(String folder) {
            super(31);
            this.folder = folder;
        }

        @Override
        protected boolean readBody(SerialBuffer src) {
            return false;
        }

        @Override
        protected boolean writeBody(SerialBuffer out) throws IOException {
            out.writeCount(CommDirectoryInfo.QUERY_DIRECTORY);
            out.writeString(folder);
            out.writeLong(0L);
            out.writeCount(0);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private CommDirectoryInfo ask(String folder) throws Exception {
        SerialBuffer wire = new SerialBuffer();
        assertTrue(new ServerDirectoryQuery(folder).store(wire));
        wire.rewind();
        CommMsg message = agent.get(WireMessageParser.class).parse(wire, SignatureVerifier.DEFAULT);
        Map<Integer, MessageHandler<?>> handlers = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
        ((MessageHandler<CommMsg>) handlers.get(31)).handle(message, agent.get(CommClient.Full.class));
        return (CommDirectoryInfo) message;
    }

    @Test
    public void aFolderIsListedForTheServer() throws Exception {
        File folder = new File(agent.application().getFilesDir(), "exports");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "a.txt").toPath(), new byte[] {1, 2, 3});
        assertTrue(new File(folder, "sub").mkdir());

        CommDirectoryInfo reply = ask(folder.getPath());
        assertTrue(reply.isResponse());
        assertEquals(CommDirectoryInfo.QUERY_DIRECTORY_LAST, reply.getQueryType());
        Set<String> names = new TreeSet<>();
        for (FileInfo file : reply.getFiles()) {
            names.add(file.getName());
            if ("a.txt".equals(file.getName())) {
                assertEquals(3, file.getSize());
            }
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList("a.txt", "sub")), names);

        File missing = new File(agent.application().getFilesDir(), "incoming/today");
        assertTrue(ask(missing.getPath()).getFiles().isEmpty());
        assertTrue(missing.isDirectory());
    }
}
