/*
 * Holds the four Chrome package names as constants and exposes them as one set through a single
 * shared instance; DefaultWhitelistModule copies this set into its whitelist of system apps.
 */
package garvanix;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class ChromePackages {

    private ChromePackages() {}

    public static final ChromePackages INSTANCE = new ChromePackages();

    public final Set<String> getPackages() {
        return PACKAGES;
    }

    public static final String CHROME_PACKAGE = "com.android.chrome";

    public static final String CHROME_BETA_PACKAGE = "com.chrome.beta";

    public static final String CHROME_DEV_PACKAGE = "com.chrome.dev";

    public static final String CHROME_GOOGLE_PACKAGE =  "com.google.android.apps.chrome";

    /**
     * Built once from the four constants when the class loads; getPackages hands out this same set
     * each time, and callers such as DefaultWhitelistModule copy its items into a set of their
     * own.
     */
    private static final Set<String> PACKAGES = SetsKt.setOf(new String[]{CHROME_PACKAGE, CHROME_BETA_PACKAGE,
            CHROME_DEV_PACKAGE, CHROME_GOOGLE_PACKAGE});
}
