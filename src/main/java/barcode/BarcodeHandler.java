package barcode;

/**
 * Receives the text of each barcode that a scanner reads.
 */
public interface BarcodeHandler {
    void handle(String text);
}
