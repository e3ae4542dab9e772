/*
 * Callbacks used by ScannerInputWatcher: scanning has started, and the settled input after a
 * pause.
 */
package scanner;

public interface ScannerListener {
    void onScanningStarted();
    void processScannerInput(final String inputData);
}
