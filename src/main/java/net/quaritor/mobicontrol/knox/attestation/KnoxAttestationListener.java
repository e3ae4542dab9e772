/*
 * Handles Knox attestation result messages from the bus, whether they come from the platform or
 * from the manager's own failure message. If storage already holds a settled status (supported or
 * not supported), the result is treated as a real attestation. It then either forwards the data
 * blob to the server or posts the error text as a device-error chat message. Otherwise the result
 * is treated as a capability probe: it records supported, not supported or failed, and asks for
 * device info to be resent. Both paths then send an empty blob to the manager, which transmits it
 * only if a server request is still pending.
 */
package net.quaritor.mobicontrol.knox.attestation;

import com.google.common.collect.Sets;
import com.google.inject.Inject;

import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import comm.messages.LogEventType;

import java.io.IOException;
import java.util.Set;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.ACTION_KNOX_ATTESTATION_RESULT;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.EXTRA_ATTESTATION_DATA;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.EXTRA_ERROR_MSG;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.EXTRA_NETWORK_ERROR;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.EXTRA_RESULT;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.RESULT_ATTESTATION_SUCCESSFUL;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.RESULT_ERROR_DEVICE_NOT_SUPPORTED;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.RESULT_ERROR_TIMA_INTERNAL;
import static net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager.RESULT_ERROR_UNKNOWN;

@Subscriber
public class KnoxAttestationListener {
    /**
     * Codes -2, -3 and -4 mean "not supported". The code -1 (MDM permission) is absent here, so it
     * falls into the failed branch instead.
     */
    private static final Set<Integer> FAILURE_CODES = Sets.newHashSet(RESULT_ERROR_TIMA_INTERNAL, RESULT_ERROR_DEVICE_NOT_SUPPORTED, RESULT_ERROR_UNKNOWN);
    private static final byte[] EMPTY_BLOB = new byte[]{};
    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxAttestationListener.class);
    private final KnoxAttestationManager attestationManager;
    private final KnoxAttestationStorage storage;
    private final MessageBus messageBus;


    @Inject
    public KnoxAttestationListener(KnoxAttestationManager attestationManager,
                                   KnoxAttestationStorage storage,
                                   MessageBus messageBus) {
        this.attestationManager = attestationManager;
        this.storage = storage;
        this.messageBus = messageBus;
    }

    private static boolean isAttestationNotSupported(int result) {
        return FAILURE_CODES.contains(result);
    }

    @Subscriptions(@Subscription(ACTION_KNOX_ATTESTATION_RESULT))
    public void onAttestationResult(Message2 message) {
        byte[] attestationData = (byte[]) message.getExtras().getObject(EXTRA_ATTESTATION_DATA);
        int result = message.getExtras().getInt(EXTRA_RESULT);
        int networkError = message.getExtras().getInt(EXTRA_NETWORK_ERROR);
        String errorMessage = message.getExtras().getString(EXTRA_ERROR_MSG);
        LOGGER.debug("Get attestation notification status: {}, error: {}, error message '{}'", result, networkError, errorMessage);

        // A stored 1 or 2 counts as settled. A stored 0 or 3 makes this result a probe, so an
        // earlier failed probe is retried with the next result.
        if (storage.hasValidAttestationStatus()) {
            try {
                // Success with null data is reported as an error, using whatever error text came
                // with the message.
                if (isSuccess(result) && attestationData != null) {
                    attestationManager.sendResult(attestationData);
                } else {
                    Message2 chatMessage = DsMessage.create(errorMessage, LogEventType.DEVICE_ERROR);
                    messageBus.sendMessage(chatMessage);
                }
            } catch (Exception e) {
                LOGGER.error("can't sent attestation result to server.", e);
            }
        } else { // used to send 'Attestation Capability' for device info snapshot
            // For example, a result of -3 stores NOT_SUPPORTED, 0 stores SUPPORTED, and -1 stores
            // ERROR and also sends the error chat message.
            if (isAttestationNotSupported(result)) {
                storage.setAttestationNotSupported();
            } else if (isSuccess(result)) {
                storage.setAttestationSupported();
            } else {
                storage.markAttestationFailed();
                Message2 chatMessage = DsMessage.create(errorMessage, LogEventType.DEVICE_ERROR);
                messageBus.sendMessage(chatMessage);
            }
            // Resending device info lets the snapshot item report the newly stored code.
            messageBus.postMessage(MessageType.SEND_DEVICEINFO.asMessage());
        }

        try {
            // Sends an empty blob to answer a request that is still pending.
            attestationManager.sendResult(EMPTY_BLOB);
        } catch (IOException e) {
            LOGGER.error("can't sent attestation result to server.", e);
        }
    }

    /**
     * Only result code 0 counts as success.
     */
    private static boolean isSuccess(int result) {
        return result == RESULT_ATTESTATION_SUCCESSFUL;
    }
}
