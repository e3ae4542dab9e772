/*
 * Privately holds the same key name that ElleNorFeature passes to DeviceFeature.createKey.
 */
package ellenor;

public final class FeatureKeys {
    private static final String FEATURE_KEY = "ElleNorAccess";
}
