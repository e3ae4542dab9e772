package app.logging;

/**
 * Centralize any constants used for this scoped vendor.
 */
public final class VendorConstants {
	/**
	 * This should be lowercase.
	 */
    public static final String VENDOR_NAME = "soti";

    private VendorConstants() {
    }
}
