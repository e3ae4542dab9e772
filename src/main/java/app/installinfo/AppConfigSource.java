package app.installinfo;

import com.google.inject.ImplementedBy;

import java.util.List;

import app.snap.SnapAppInfo;

import config.AppConfigStore;

/**
 * What the catalog knows of the apps that another agent (the Snap agent) installs: whether one is
 * installed and how its installed version compares with a catalog version. Without a module that
 * binds it (the Snap agent's), the app-catalog module's default {@link AppConfigStore} serves.
 */
@ImplementedBy(AppConfigStore.class)
public interface AppConfigSource {

    boolean isApplicationInstalled(String appId);

    /**
     * Positive when the given version is newer than the installed one, negative when older, 0 when
     * the same.
     */
    int compareVersions(String appId, String version);

    /**
     * The installed apps of the other agent.
     */
    List<SnapAppInfo> getInstalledApps();
}
