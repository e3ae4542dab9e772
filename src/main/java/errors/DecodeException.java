package errors;

/**
 * A staging barcode (or its blocks) that could not be decoded: unknown format, bad length, a block
 * that fails its check or its decryption.
 */
public class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecodeException(Throwable cause) {
        super(cause);
    }
}
