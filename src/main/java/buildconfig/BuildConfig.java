package buildconfig;

/**
 * Build configuration constants.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "net.quaritor.mobicontrol.httpclient";
    public static final String BUILD_TYPE = "release";
    public static final int NO_VALUE = -1;
    public static final String EMPTY_FLAVOR = "";
}
