package app.crypto;

/**
 * Checks the signature against data. The expected encoding of the signature string is up to the
 * implementation.
 */
public interface SignatureVerifier {
    boolean verifySignature(byte[] data, String signature);
}
