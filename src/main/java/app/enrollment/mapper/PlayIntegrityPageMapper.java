/*
 * Builds a message dialog from an AttestationRequest: playIntegrityPageMessage when
 * getUsePlayIntegrity is true, otherwise otherIntegrityPageMessage.
 */
package app.enrollment.mapper;

import app.auth2.AttestationRequest;
import app.provisioning.navigation.StringIds;

import errorhandling.ExceptionMapper;

import messagedialog.MessageDialogFragment;

public class PlayIntegrityPageMapper implements ExceptionMapper<AttestationRequest, MessageDialogFragment> {

    @Override
    public MessageDialogFragment handle(AttestationRequest attestationRequest) {
        return MessageDialogFragment.create(attestationRequest.getUsePlayIntegrity() ? StringIds.playIntegrityPageMessage : StringIds.otherIntegrityPageMessage);
    }
}
