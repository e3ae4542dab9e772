package config;

import java.util.Collections;
import java.util.List;

import app.installinfo.AppConfigSource;
import app.snap.SnapAppInfo;

/**
 * The app source of a device without the Snap agent (the app-catalog module's default): no app of
 * another agent is installed there, so every catalog version of such an app is newer than none.
 */
public class AppConfigStore implements AppConfigSource {

    @Override
    public boolean isApplicationInstalled(String appId) {
        return false;
    }

    @Override
    public int compareVersions(String appId, String version) {
        return 1;
    }

    @Override
    public List<SnapAppInfo> getInstalledApps() {
        return Collections.emptyList();
    }
}
