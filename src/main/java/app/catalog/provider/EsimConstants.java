/*
 * Holds the string key for the default eSIM timeout.
 */
package app.catalog.provider;

public final class EsimConstants {
    public static final String DEFAULT_ESIM_TIMEOUT_KEY = "default-esim-timeout";
}
