package wifi;

/**
 * {@link Exception} that signifies a Wi-Fi configuration failure.
 */
public class WifiConfigException extends Exception {
    /**
     * The reason becomes the exception message.
     */
    public WifiConfigException(final String reason) {
        super(reason);
    }
}
