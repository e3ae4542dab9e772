package errors;

/**
 * A staging barcode whose header names a format version this agent does not read.
 */
public class VersionException extends DecodeException {

    public VersionException(String message) {
        super(message);
    }
}
