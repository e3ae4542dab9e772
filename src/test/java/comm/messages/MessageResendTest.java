package comm.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.serial.SerialBuffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import net.quaritor.comm.CommScriptMsg;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages to the deployment server outlive a lost connection: the agent keeps each one, as it
 * was written, until the server acknowledges it; one that could not go out is sent again once the
 * server is ready, and the server's OK sync result ends the wait for acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageResendTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The comm client's write loop while connected: takes each buffer and reports it written.
     */
    private static List<SerialBuffer> connect(CommMessageSender sender) {
        List<SerialBuffer> written = new CopyOnWriteArrayList<>();
        Channel<SerialBuffer> outgoing = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        Channel<Boolean> complete = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        sender.setOutgoingChannel(outgoing);
        sender.setSendCompleteChannel(complete);
        Thread writer = new Thread(() -> {
            try {
                while (true) {
                    written.add(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> outgoing.receive(continuation)));
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> complete.send(true, continuation));
                }
            } catch (Exception connectionEnded) {
                // the channels were closed
            }
        });
        writer.setDaemon(true);
        writer.start();
        return written;
    }

    private static int frameLength(SerialBuffer frame) {
        byte[] data = frame.getData();
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }

    @Test
    public void aMessageThatCouldNotGoOutIsResentWhenTheServerIsReady() throws Exception {
        MessageListener outbox = agent.get(MessageListener.class);
        SentMessageStore store = agent.get(SentMessageStore.class);
        MessageBus bus = agent.get(MessageBus.class);

        // Not connected: kept as not sent.
        outbox.onMessage(new CommScriptMsg("mc_ping", 1, 0));
        assertEquals(1, store.getFailedMessages().size());
        assertTrue(store.getSentMessages().isEmpty());

        List<SerialBuffer> written = connect(agent.get(CommMessageSender.class));
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.connected_ds_ready;"));
        await(() -> written.size() == 1);
        // The stored frame goes out as it was written, nothing after it.
        SerialBuffer frame = written.get(0);
        assertEquals(frameLength(frame), frame.getLimit());
        CommScriptMsg resent = new CommScriptMsg();
        assertTrue(resent.deserialize(frame, SignatureVerifier.DEFAULT));
        assertEquals("mc_ping", resent.getDestination());
        await(() -> store.getFailedMessages().isEmpty() && store.getSentMessages().size() == 1);

        // Sent while connected: awaits the server's acknowledgement.
        outbox.onMessage(new CommScriptMsg("mc_ping", 1, 0));
        assertEquals(2, written.size());
        assertEquals(2, store.getSentMessages().size());

        // A failed sync keeps them; the server's OK sync result acknowledges them.
        bus.sendMessage(new Message2("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", null,
                SyncResult.getErrorFromCode(-1).toMessageData()));
        assertEquals(2, store.getSentMessages().size());
        bus.sendMessage(new Message2("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", null,
                SyncResult.SYNC_RESULT_OK.toMessageData()));
        await(() -> store.getSentMessages().isEmpty());
    }
}
