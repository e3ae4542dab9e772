package parsing;

/**
 * Data handed to the agent (such as the Knox Mobile Enrollment profile's custom data) could not be read.
 */
public class DataParseException extends Exception {

    public DataParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
