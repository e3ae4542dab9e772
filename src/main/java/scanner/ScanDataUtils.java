package scanner;

/**
 * Represents simple utils helper class to deal with prefixed scan data.
 */
public final class ScanDataUtils {
    public static final String LIST_PREFIX = ",!";
    public static final String SCANNER_PREFIX = ";!";
    public static final int MIN_LENGTH = 7;

    private ScanDataUtils() {

    }

    /**
     * @return boolean - true if scan data has the scanner prefix and is longer than the minimum length, false otherwise
     */
    public static boolean isScannerPrefixed(String scanInput) {
        // Requires more than 7 characters so that extractDigit can read index 7. Throws on null
        // input.
        return scanInput.startsWith(SCANNER_PREFIX) && scanInput.length() > MIN_LENGTH;
    }

    public static boolean isListPrefixed(String scanInput) {
        return scanInput.startsWith(LIST_PREFIX);
    }

    public static boolean isScanData(String data) {
        return isScannerPrefixed(data) || isListPrefixed(data);
    }

    /**
     * Derives the scanner id from the 8th code point of the scan data.
     *
     * @return int - scanner id
     */
    public static int extractDigit(String scanInput) {
        // Precondition: length above MIN_LENGTH, which isScannerPrefixed ensures; otherwise this
        // throws. Code point 65 gives (65 - 32) % 10 = 3, and code points below 32 give zero or a
        // negative result.
        int digitCode = scanInput.codePointAt(MIN_LENGTH);
        return (digitCode - 32) % 10; //map directly to result integer values
    }
}
