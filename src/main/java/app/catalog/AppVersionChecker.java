/*
 * Works out an app's version state against an offered version by asking one of two installation
 * services, chosen by whether the app type is a snap app. getAppStatus first checks installation
 * and returns NOT_INSTALLED when the app is absent. Otherwise resolveStatus maps the version
 * comparison to an upgrade, downgrade or latest state. getStatus and isLatest feed catalog entries
 * through the same path. updateEntryState stores an install state on an entry and sets its version
 * state to match.
 */
package app.catalog;

import app.util2.ApplicationInfoAccessor;
import com.google.inject.Inject;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import app.installinfo.AppConfigSource;
import kotlin.jvm.internal.Intrinsics;

public final class AppVersionChecker {
    private final ApplicationInstallationInfoService appInstallationInfoService;
    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final AppConfigSource snapAppInstallationInfoService;

    @Inject
    public AppVersionChecker(
            final ApplicationInstallationInfoService appInstallationInfoService,
            final ApplicationInfoAccessor applicationInfoAccessor,
            final AppConfigSource snapAppInstallationInfoService) {
        Intrinsics.checkNotNullParameter(appInstallationInfoService, "appInstallationInfoService");
        Intrinsics.checkNotNullParameter(applicationInfoAccessor, "applicationInfoAccessor");
        Intrinsics.checkNotNullParameter(snapAppInstallationInfoService, "snapAppInstallationInfoService");
        this.appInstallationInfoService = appInstallationInfoService;
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.snapAppInstallationInfoService = snapAppInstallationInfoService;
    }

    /**
     * A positive comparison means an upgrade is available. A negative one means a downgrade only
     * when downgrades are enabled and the app is not this application's own package; otherwise the
     * result is LATEST_VERSION. For example, -1 with downgrade enabled for another package gives
     * DOWNGRADE_AVAILABLE, while -1 with downgrade disabled, or 0, gives LATEST_VERSION.
     */
    private VersionState resolveStatus(String appId, String appVersion, boolean isDowngradeEnabled, AppType appType) {
        int compareVersions = compareVersions(appId, appVersion, appType);
        return
            compareVersions > 0 ?
                VersionState.UPGRADE_AVAILABLE :
                compareVersions < 0 && isDowngradeEnabled && !Intrinsics.areEqual(appId, applicationInfoAccessor.getPackageName()) ?
                    VersionState.DOWNGRADE_AVAILABLE :
                    VersionState.LATEST_VERSION;
    }

    /**
     * This helper and isInstalled both route by isSnapApp, so the installation check and the
     * version comparison always query the same service.
     */
    private int compareVersions(String appId, String appVersion, AppType appType) {
        if (appType.isSnapApp()) {
            return snapAppInstallationInfoService.compareVersions(appId, appVersion);
        } else {
            return appInstallationInfoService.compareVersions(appId, appVersion);
        }
    }

    private boolean isInstalled(String appId, AppType appType) {
        if (appType.isSnapApp()) {
            return snapAppInstallationInfoService.isApplicationInstalled(appId);
        } else {
            return appInstallationInfoService.isApplicationInstalled(appId);
        }
    }

    public VersionState getAppStatus(String appId, String appVersion, boolean isDowngradeEnabled, AppType appType) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appType, "appType");
        return isInstalled(appId, appType)
            ? resolveStatus(appId, appVersion, isDowngradeEnabled, appType)
            : VersionState.NOT_INSTALLED;
    }

    public VersionState getStatus(AppCatalogEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        return getAppStatus(entry.getAppTitle(), entry.getAppVersion(), entry.isVisible(), entry.getType());
    }

    public boolean isLatest(AppCatalogEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        // NOT_INSTALLED, UPGRADE_AVAILABLE and DOWNGRADE_AVAILABLE all count as not latest.
        return getStatus(entry) == VersionState.LATEST_VERSION;
    }

    public void updateEntryState(AppCatalogEntry entry, AppInstallState state, boolean downgradeEnabled) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        Intrinsics.checkNotNullParameter(state, "state");
        // The state is stored before the switch, so every branch leaves the entry carrying the new
        // state.
        entry.setState(state);
        switch (state) {
            case INSTALLED:
                // No installation check is made here because the state already says INSTALLED.
                // With downgradeEnabled false the entry is marked LATEST_VERSION without comparing
                // versions.
                entry.setVersionState(
                    downgradeEnabled
                        ? this.resolveStatus(entry.getAppTitle(), entry.getAppVersion(), entry.isVisible(), entry.getType())
                        : VersionState.LATEST_VERSION
                );
                return;
            case NOT_INSTALLED:
                entry.setVersionState(VersionState.NOT_INSTALLED);
                break;
            // Any other state keeps the entry's current version state.
            default:
                entry.setVersionState(entry.getVersionState());
                break;
        }
    }
}
