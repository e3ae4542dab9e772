/*
 * Handles an attestation request by reading a nonce from the request payload. It then hands the
 * request and nonce to the Knox attestation manager as a task on the execution pipeline, rather
 * than doing the attestation inside handle.
 */
package net.quaritor.mobicontrol.knox.comm;

import comm.handlers.CommandHandler;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;

import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.knox.attestation.KnoxAttestationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;
import execution.SimpleTask;

public class AttestationRequestHandler implements CommandHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AttestationRequestHandler.class);

    private final KnoxAttestationManager attestationManager;
    private final Pipeline executionPipeline;

    @Inject
    public AttestationRequestHandler(final KnoxAttestationManager attestationManager, final Pipeline executionPipeline) {
        this.attestationManager = attestationManager;
        this.executionPipeline = executionPipeline;
    }

    private void doAttesation(final GeneralReqMsg message, final String nonce) {
        executionPipeline.execute(new SimpleTask<Object, Throwable>() {

            @Override
            protected void executeInternal() {
                attestationManager.start(message, nonce);
            }
        });
    }

    /**
     * Returns null once the task is handed to the pipeline, giving no immediate reply. Only when
     * reading the nonce fails does it answer, with a copy of the request carrying an empty buffer.
     */
    @Override
    public CommMsg handle(final GeneralReqMsg request) {
        try {
            // The nonce is read before scheduling, so a read error is caught here rather than
            // inside the task.
            String nonce = request.getDataBuffer().readString();
            doAttesation(request, nonce);
        } catch (IOException e) {
            LOGGER.error("Failed to send attestation response {}", request.toString(), e);
            return request.copyWith(new SerialBuffer());
        }
        return null;
    }
}
