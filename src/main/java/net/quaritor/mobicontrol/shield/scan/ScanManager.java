package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

/**
 * Starts a full scan whose results go to the bound scan listener, and stops the scanner.
 */
public class ScanManager {
    private final Scanner scanner;
    private final ScanListener scanListener;

    @Inject
    public ScanManager(Scanner scanner, ScanListener scanListener) {
        this.scanner = scanner;
        this.scanListener = scanListener;
    }

    public void scan() {
        scanner.scan(scanListener);
    }

    public void cleanup() {
        scanner.cleanup();
    }
}
