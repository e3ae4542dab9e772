package app.util2;

/**
 * The agent build's constants: version, SDK levels and build flags.
 */
public interface BuildConfigConstants {
    String getVersionName();
    boolean isDebugBuild();
    int getVersionCode();
    boolean isPreRelease();
    int getVersionNumber();
    /** The JavaScript API level and version that scripts read (mobicontrol.apiLevel, apiVersion). */
    int getJsApiLevel();
    String getJsApiVersion();
    /** The JavaScript API level and version while the "upcomingJsApiVersion" toggle is on. */
    int getUpcomingJsApiLevel();
    String getUpcomingJsApiVersion();
    /** Builds made for a penetration test or with debugging forced on (PocWatermark's text). */
    boolean isPentest();
    boolean isForcedDebug();
}
