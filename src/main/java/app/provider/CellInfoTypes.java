/*
 * Holds the lowercase cell radio type labels, matching the strings that CellInfoTypeProvider
 * returns.
 */
package app.provider;

public final class CellInfoTypes {
    private static final String UNKNOWN = "unknown";
    private static final String GSM = "gsm";
    private static final String CDMA = "cdma";
    private static final String WCDMA = "wcdma";
    private static final String LTE = "lte";
}
