package app.installinfo;

/**
 * What the catalog knows of the apps that another agent (the Snap agent) installs: whether one is
 * installed and how its installed version compares with a catalog version.
 */
public interface AppConfigSource {

    boolean isApplicationInstalled(String appId);

    /**
     * Positive when the given version is newer than the installed one, negative when older, 0 when
     * the same.
     */
    int compareVersions(String appId, String version);
}
