/*
 * Contract for turning a received buffer into a CommMsg while checking signatures with the
 * supplied verifier; WireMessageDecoder implements it.
 */
package tunnel;

import java.io.IOException;

import net.quaritor.comm.CommMsg;

import app.serial.SerialBuffer;

import comm.messages.SignatureVerificationException;
import comm.messages.SignatureVerifier;

public interface WireMessageParser {
    CommMsg parse(SerialBuffer data, SignatureVerifier signatureVerifier) throws IOException, SignatureVerificationException;
}
