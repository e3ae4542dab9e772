package wifi;

/**
 * Controller interface for Wi-Fi MAC randomization.
 */
public interface MacRandomizationControl {
    /**
     * Disable wifi mac randomization
     */
    boolean disable();

    /**
     * Enable wifi mac randomization
     */
    boolean enable();
}
