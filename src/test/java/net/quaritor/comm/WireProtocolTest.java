package net.quaritor.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.serial.SerialBuffer;

import comm.ByteArrayUtils;
import comm.messages.CommErrorMsg;
import comm.messages.CommMessageSender;
import comm.messages.SignatureVerificationException;
import comm.messages.SignatureVerifier;
import comm.messages.SyncResult;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tunnel.MobiControlWireProtocol;
import tunnel.WireMessageDecoder;

/**
 * The comm protocol the server connection rests on: framing on the socket, both COMM versions,
 * compression, the message types the agent knows, signatures, and the raw remote-control packets
 * that travel beside the messages.
 */
@RunWith(RobolectricTestRunner.class)
public class WireProtocolTest {

    private DeploymentServerPeer server;
    private Socket agentSide;

    @After
    public void tearDown() throws IOException {
        CommConfig.setVersion(CommConfig.VERSION_COMM);
        if (agentSide != null) {
            agentSide.close();
        }
        if (server != null) {
            server.close();
        }
    }

    private MobiControlWireProtocol connect() throws Exception {
        server = new DeploymentServerPeer();
        String[] hostPort = server.address().split(":");
        agentSide = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
        server.accept();
        return new MobiControlWireProtocol(agentSide, 5000);
    }

    private static SerialBuffer receive(MobiControlWireProtocol protocol) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> protocol.receiveMessage(continuation));
    }

    private static WireMessageDecoder decoder() {
        Map<Integer, Provider<CommMsg>> providers = new HashMap<>();
        providers.put(28, CommScriptMsg::new);
        providers.put(21, CommErrorMsg::new);
        return new WireMessageDecoder(providers);
    }

    @Test
    public void serverMessagesReachTheAgentInBothCommVersions() throws Exception {
        MobiControlWireProtocol protocol = connect();
        String longScript = "sendlog \"" + "x".repeat(400) + "\"";
        for (int version : new int[] {CommConfig.VERSION_COMM, CommConfig.VERSION_COMM2}) {
            CommConfig.setVersion(version);
            for (String script : new String[] {"mc_ping", longScript}) {
                CommScriptMsg sent = new CommScriptMsg(script, 1, 0);
                sent.setSessionId(17);
                server.send(sent);

                CommMsg received = decoder().parse(receive(protocol), SignatureVerifier.DEFAULT);
                assertTrue(received instanceof CommScriptMsg);
                assertEquals(script, ((CommScriptMsg) received).getDestination());
                assertEquals(17, received.getSequenceId());
                assertTrue(received.isRequest());
                // COMM1 encrypts every body; COMM2 does not. Long bodies are compressed.
                assertEquals(version == CommConfig.VERSION_COMM, received.isEncrypted());
                assertEquals(script.length() > 100, received.isCompressed());
            }
        }

        // The server's result message carries its code and extra data.
        CommErrorMsg result = new CommErrorMsg();
        result.setDestination(SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED.getError());
        result.getExtraData().put("SSO_URL", "https://sso.example/login");
        server.send(result);
        CommErrorMsg received = (CommErrorMsg) decoder().parse(receive(protocol), SignatureVerifier.DEFAULT);
        assertEquals(SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED, SyncResult.getErrorFromCode(received.getDestination()));
        assertEquals("https://sso.example/login", received.getExtraData().get("SSO_URL"));
    }

    @Test
    public void aScriptBodyIsWrittenAsTheLengthPrefixedArrayItIsReadAs() throws Exception {
        SerialBuffer body = new SerialBuffer();
        body.writeString("mc_ping");
        body.writeCount(1);
        body.writeCount(0);
        body.writeBlob(new byte[] {1, 2, 3});
        body.rewind();
        CommScriptMsg script = new CommScriptMsg();
        script.readBody(body);

        SerialBuffer written = new SerialBuffer();
        script.writeBody(written);
        assertArrayEquals(body.toByteArray(), written.toByteArray());
    }

    @Test
    public void badFramesAndMessagesAreRejected() throws Exception {
        MobiControlWireProtocol protocol = connect();

        // A type the agent has no message for.
        CommMsg unknown = new CommMuxMsg(251);
        server.send(unknown);
        try {
            decoder().parse(receive(protocol), SignatureVerifier.DEFAULT);
            fail("unknown type parsed");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("251"));
        }

        // A script must be signed once the server has given the agent a signing key.
        server.send(new CommScriptMsg("wipe", 1, 0));
        try {
            decoder().parse(receive(protocol), new SignatureVerifier(() -> "MIIBIjANBgkq"));
            fail("unsigned script accepted");
        } catch (SignatureVerificationException expected) {
            assertTrue(expected.getMessage().contains("28"));
        }

        // A COMM1 message whose checksum does not match its bytes is not loaded.
        SerialBuffer corrupt = new SerialBuffer();
        new CommScriptMsg("mc_ping", 1, 0).store(corrupt);
        corrupt.getData()[corrupt.getLimit() - 1] ^= 0x5a;
        server.sendFrame(corrupt.getData(), corrupt.getLimit());
        try {
            decoder().parse(receive(protocol), SignatureVerifier.DEFAULT);
            fail("corrupt message loaded");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("Cannot load message"));
        }

        // A frame shorter than any message ends the connection's reading.
        server.sendFrame(new byte[] {0, 0, 0, 3}, 4);
        try {
            receive(protocol);
            fail("short frame read");
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
            assertTrue(expected.getMessage().contains("Invalid packet size"));
        }
    }

    @Test
    public void rawRemoteControlPacketsAreToldApartFromMessages() throws Exception {
        ByteArrayUtils packet = new ByteArrayUtils(212, true);
        packet.setSequence(5);
        packet.setTransactionId(9);
        packet.setStatus(-2);
        packet.getPayload().writeByte(3);
        packet.writeInt(77);
        SerialBuffer raw = new SerialBuffer();
        packet.writeTo(raw);
        assertEquals(ByteArrayUtils.RAW_HEADER_LENGTH, ByteArrayUtils.rawHeaderLength(raw.getData(), 0, raw.getLimit()));
        // A frame cut short is not a raw packet.
        assertEquals(0, ByteArrayUtils.rawHeaderLength(raw.getData(), 0, raw.getLimit() - 1));

        raw.setPosition(0);
        ByteArrayUtils read = ByteArrayUtils.read(raw);
        assertNotNull(read);
        assertEquals(212, read.getType());
        assertTrue(read.isResponse());
        assertEquals(5, read.getSequence());
        assertEquals(9, read.getTransactionId());
        assertEquals(-2, read.getStatus());
        assertEquals(3, read.getPayload().readByteValue());
        assertEquals(77, read.getPayload().readInt());

        SerialBuffer message = new SerialBuffer();
        new CommScriptMsg("mc_ping", 1, 0).store(message);
        assertEquals(0, ByteArrayUtils.rawHeaderLength(message.getData(), 0, message.getLimit()));
    }

    @Test
    public void theSenderWritesOnlyWhileConnected() throws Exception {
        CommMessageSender sender = new CommMessageSender();
        assertFalse(sender.send(new CommScriptMsg("mc_ping", 1, 0)));

        // While connected, the client's write loop takes each buffer and reports the write.
        Channel<SerialBuffer> outgoing = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        Channel<Boolean> complete = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        sender.setOutgoingChannel(outgoing);
        sender.setSendCompleteChannel(complete);
        Thread writer = new Thread(() -> {
            boolean written = false;
            try {
                SerialBuffer buffer = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> outgoing.receive(continuation));
                buffer.rewind();
                written = decoder().parse(buffer, SignatureVerifier.DEFAULT) instanceof CommScriptMsg;
            } catch (Exception e) {
                written = false;
            }
            final boolean result = written;
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> complete.send(result, continuation));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        writer.start();
        assertTrue(sender.send(new CommScriptMsg("mc_ping", 1, 0)));
        writer.join(5000);

        // The connection ends: the pending send fails instead of waiting.
        complete.close(null);
        outgoing.close(null);
        assertFalse(sender.send(new CommScriptMsg("mc_ping", 1, 0)));
    }
}
