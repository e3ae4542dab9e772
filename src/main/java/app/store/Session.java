package app.store;

import app.scan.ScanMode;

/**
 * A MobiScan session as startup sees it: its name and how it reads its barcodes.
 */
public final class Session {
    private final String name;
    private final ScanMode scanMode;

    public Session(String name, ScanMode scanMode) {
        this.name = name;
        this.scanMode = scanMode;
    }

    public String getName() {
        return name;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }
}
