/*
 * Compile-time build flags: debugging off, a logger package name, release build type.
 */
package app.buildinfo;

public final class BuildConstants {
    public static final boolean DEBUG_ENABLED = false;
    public static final String LOGGER_PACKAGE = "net.quaritor.android.slf4j";

    public static final String BUILD_TYPE = "release";
}
