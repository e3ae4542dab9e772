package net.quaritor.mobicontrol.knox.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.serial.SerialBuffer;
import comm.handlers.CommandHandler;
import comm.messages.AttestationRequestType;
import comm.messages.CommMessageSender;
import comm.messages.SignatureVerifier;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.mobicontrol.knox.attestation.KnoxAttestationListener;
import net.quaritor.mobicontrol.knox.attestation.KnoxAttestationStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's general request (message 38) for a Knox attestation on a Samsung Knox 3.3 device (the registry's
 * modules for it, as KnoxRootCertificateRequestTest builds them): the nonce is handed to Knox, which here has no
 * attestation service and refuses; the request is answered all the same, once Knox's result is in, with no
 * attestation data, and the device's capability is stored as not supported. A request without a nonce is answered at
 * once, with no data.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxAttestationRequestTest {
    @Test
    public void theServersAttestationRequestIsAnsweredWhenKnoxRefuses() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        // the provider's production stage creates the singleton listener at the start
        injector.getInstance(KnoxAttestationListener.class);
        Channel<SerialBuffer> toServer = connect(injector.getInstance(CommMessageSender.class));
        CommandHandler handler = injector.getInstance(Key.get(new TypeLiteral<Map<AttestationRequestType, CommandHandler>>() { }))
                .get(AttestationRequestType.ATTESTATION);

        SerialBuffer nonce = new SerialBuffer();
        nonce.writeString("nonce1");
        nonce.rewind();
        assertNull(handler.handle(request(nonce)));

        GeneralReqMsg reply = awaitReply(toServer);
        assertTrue(reply.isResponse());
        assertEquals(AttestationRequestType.ATTESTATION, reply.getRequestType());
        assertEquals(0, reply.getDataBuffer().readByteArray().length);
        assertEquals(2, injector.getInstance(KnoxAttestationStorage.class).getAttestationStatus());

        GeneralReqMsg noNonce = (GeneralReqMsg) handler.handle(request(new SerialBuffer()));
        assertEquals(AttestationRequestType.ATTESTATION, noNonce.getRequestType());
        assertEquals(0, noNonce.getDataBuffer().getLimit());
    }

    private static GeneralReqMsg request(SerialBuffer data) {
        GeneralReqMsg request = new GeneralReqMsg().copyWith(data);
        request.setRequestType(AttestationRequestType.ATTESTATION);
        return request;
    }

    /** Stands in for the server's connection: the agent's sends are written at once and kept for the test. */
    private static Channel<SerialBuffer> connect(CommMessageSender sender) throws InterruptedException {
        Channel<SerialBuffer> outgoing = ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);
        Channel<Boolean> written = ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> written.send(true, continuation));
        sender.setSendCompleteChannel(written);
        sender.setOutgoingChannel(outgoing);
        return outgoing;
    }

    /** The first message the agent sends, read as the server reads it (up to 20 s: the pipeline, then the bus). */
    private static GeneralReqMsg awaitReply(Channel<SerialBuffer> toServer) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (toServer.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(toServer.isEmpty());
        SerialBuffer frame = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> toServer.receive(continuation));
        frame.rewind();
        GeneralReqMsg reply = new GeneralReqMsg();
        assertTrue(reply.deserialize(frame, SignatureVerifier.DEFAULT));
        return reply;
    }
}
