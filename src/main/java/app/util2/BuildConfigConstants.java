package app.util2;

/**
 * The agent build's constants: version, SDK levels and build flags.
 */
public interface BuildConfigConstants {
    String getVersionName();
    boolean isDebugBuild();
    String getVersionCode();
    int getTargetSdk();
    String getBaseVersion();
    boolean isPreRelease();
    int getMinSdk();
    int getVersionNumber();
}
