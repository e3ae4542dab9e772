package app.snap;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.installinfo.AppConfigSource;

/**
 * Implementation of [InstalledAppsSource] that builds installed app information lines
 * from the Snap application installation info service.
 *
 * Each line holds the app name, app id and app version name followed by four "0" fields,
 * joined by "@@".
 */
public final class InstalledAppsInfoProvider implements InstalledAppsSource {

    private final AppConfigSource installationInfoService;

    @Inject
    public InstalledAppsInfoProvider(AppConfigSource snapApplicationInstallationInfoService) {
        installationInfoService = snapApplicationInstallationInfoService;
    }

    private void appendZeroField(List<String> list) {
        list.add("0");
    }
    private void appendAppFields(SnapAppInfo app, List<String> list) {
        list.add(app.getAppNameValue() != null ? app.getAppNameValue() : "");
        list.add(app.getAppGuidValue());
        list.add(app.getAppVersionNameValue() != null ? app.getAppVersionNameValue() : "");
        list.add("0");
    }
    private String buildAppInfoLine(SnapAppInfo app) {
        List<String> fields = new ArrayList<>();
        appendAppFields(app, fields);
        appendZeroField(fields);
        appendTrailingZeros(fields);
        return String.join("@@", fields);
    }
    private void appendTrailingZeros(List<String> list) {
        list.add("0");
        list.add("0");
    }

    @Override
    public List<String> getInstalledApplicationsInfo() {
        // Builds one line per app, in the order getInstalledApps returns them.
        List<SnapAppInfo> installedApps = installationInfoService.getInstalledApps();
        List<String> result = new ArrayList<>();
        for (SnapAppInfo app : installedApps) {
            String line = buildAppInfoLine(app);
            result.add(line);
        }
        return result;
    }
}
