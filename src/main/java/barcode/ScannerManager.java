package barcode;

/**
 * A device's barcode scanner, as the scanner modules bind it for the make of device.
 */
public interface ScannerManager {
    /** Releases the scanner session; reading resumes on the next start. */
    void release();

    void reset();

    boolean isBusy();

    /** Hands each read barcode to the handler. */
    void setListener(BarcodeHandler handler);

    /** The device has a scanner this manager drives. */
    boolean isActive();

    void start();

    void stop();

    default void setConfig(BarcodeHandler handler) {
        setListener(handler);
    }

    default void pause() {
        reset();
    }

    default boolean isConfigured() {
        return isBusy();
    }
}
