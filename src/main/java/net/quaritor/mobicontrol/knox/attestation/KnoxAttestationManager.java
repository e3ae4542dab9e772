/*
 * Starts Knox attestation through the AttestationAdapter and keeps at most one pending server
 * request to answer. start stores that request, or none. If the adapter refuses to start, start
 * posts a synthetic result message carrying the device-not-supported code, which the listener
 * handles like a platform result. sendResult writes a byte blob into a copy of the pending
 * request, sends it, and then clears the request so it is answered only once.
 */
package net.quaritor.mobicontrol.knox.attestation;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.serial.SerialBuffer;
import comm.messages.CommMessageSender;

import java.io.IOException;

import net.quaritor.comm.GeneralReqMsg;

import resources.Strings;

public class KnoxAttestationManager {
    /**
     * The listener subscribes to this action name and reads these extra keys, so the names must
     * match on both sides.
     */
    public static final String ACTION_KNOX_ATTESTATION_RESULT = "com.samsung.android.knox.intent.action.KNOX_ATTESTATION_RESULT";

    public static final String EXTRA_ATTESTATION_DATA = "com.samsung.android.knox.intent.extra.ATTESTATION_DATA";
    public static final String EXTRA_RESULT = "com.samsung.android.knox.intent.extra.RESULT";
    public static final String EXTRA_NETWORK_ERROR = "com.samsung.android.knox.intent.extra.NETWORK_ERROR";
    public static final String EXTRA_ERROR_MSG = "com.samsung.android.knox.intent.extra.ERROR_MSG";

    public static final int RESULT_ATTESTATION_SUCCESSFUL = 0;
    public static final int RESULT_ERROR_MDM_PERMISSION = -1;
    public static final int RESULT_ERROR_TIMA_INTERNAL = -2;
    public static final int RESULT_ERROR_DEVICE_NOT_SUPPORTED = -3;
    public static final int RESULT_ERROR_UNKNOWN = -4;

    private final CommMessageSender commMessageSender;
    private final AttestationAdapter attestation;
    private final MessageBus messageBus;
    private final Context context;
    /**
     * Absent means no reply is owed. Each call to start replaces this value without answering the
     * previous request.
     */
    private Optional<GeneralReqMsg> messageOp = Optional.absent();

    @Inject
    public KnoxAttestationManager(CommMessageSender commMessageSender,
                                  AttestationAdapter attestation,
                                  MessageBus messageBus,
                                  Context context) {
        this.commMessageSender = commMessageSender;
        this.attestation = attestation;
        this.messageBus = messageBus;
        this.context = context;
    }

    /**
     * Builds the same extras the listener reads: result -3, network error 0, and a localized error
     * string. Because -3 is one of the listener's not-supported codes, an unsettled capability
     * becomes NOT_SUPPORTED.
     */
    private void sendAttestationFailed() {
        MessageBundle bundle = new MessageBundle();
        bundle.putInt(EXTRA_RESULT, RESULT_ERROR_DEVICE_NOT_SUPPORTED);
        bundle.putInt(EXTRA_NETWORK_ERROR, 0);
        bundle.putString(EXTRA_ERROR_MSG, context.getString(Strings.attestation_error));
        Message2 msg = Message2.create(ACTION_KNOX_ATTESTATION_RESULT, "", bundle);
        messageBus.sendMessage(msg);
    }

    /**
     * Does nothing when no request is pending. If the send throws IOException, the request is not
     * cleared, because clearing happens after the send.
     */
    public void sendResult(byte[] result) throws IOException {
        if (messageOp.isPresent()) {
            SerialBuffer buffer = new SerialBuffer();
            buffer.writeBlob(result);
            GeneralReqMsg req = messageOp.get();
            commMessageSender.send(req.copyWith(buffer));
            messageOp = Optional.absent();
        }
    }

    public void start(GeneralReqMsg msg, String nonce) {
        this.messageOp = Optional.fromNullable(msg);

        // A false return from the adapter is the only failure this method reports itself; later
        // outcomes arrive as result messages.
        if (!attestation.startAttestation(nonce)) {
            sendAttestationFailed();
        }
    }
}
