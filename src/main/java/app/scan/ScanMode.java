package app.scan;

/**
 * How a MobiScan session reads its barcodes: not at all (raw provisioning hands the content in),
 * with the device's barcode scanner, or with the camera. Each reading mode has the action of the
 * screen that reads with it.
 */
public enum ScanMode {
    NONE("net.quaritor.mobiscan.action.NONE"),
    SCANNER("net.quaritor.mobiscan.action.SCANNER"),
    CAMERA("net.quaritor.mobiscan.action.CAMERA");

    private final String action;

    ScanMode(String action) {
        this.action = action;
    }

    /** The intent action of the screen that reads in this mode. */
    public String getAction() {
        return action;
    }

    /** The mode whose screen has this action (a stored scan group's, store.NamedEntryGroup); null for none. */
    public static ScanMode getByAction(String action) {
        for (ScanMode mode : values()) {
            if (mode.action.equals(action)) {
                return mode;
            }
        }
        return null;
    }
}
