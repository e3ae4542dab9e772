/*
 * Base for Google Android for Work detectors. Detection requires both a package check and the
 * AfwAgent meta-data flag set to 1; the package check is skipped on forced debug builds and
 * otherwise picks a debug or release variant from an app environment setting that is read once and
 * cached. Enabling depends on the stored server version, and package-private helpers let
 * subclasses ask about device ownership, managed profiles and the system user.
 */
package app.galmerio;

import android.content.Context;
import android.os.UserManager;

import app.util2.AppEnvironment;
import app.util2.BuildConfigConstants;
import app.util2.BuildInfo;
import app.util2.ProvisioningStatus;
import app.util2.StringUtils;
import app.remotecontrol.ServerVersionStore;
import app.remotecontrol.VersionRangeChecker;
import app.bootstrap.MetaDataReader;
import app.kickoff.DeviceOwnerChecker;
import app.permission.PermissionChecker;
import app.policy.Vendor2;
import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GoogleAfwDetector extends BaseMdmDetector {
    public static final String AFW_AGENT_KEY = "AfwAgent";
    private static final Logger LOGGER = LoggerFactory.getLogger(GoogleAfwDetector.class);

    private final BuildConfigConstants buildConstants;
    private final ServerVersionStore serverVersionStore;
    private final MetaDataReader metaDataReader;

    /**
     * Null until resolveDebugFlag first runs; after that, the first AppEnvironment answer is
     * reused for the object's lifetime.
     */
    private Boolean cachedDebugFlag;
    private final AfwPackageChecker packageChecker;

    protected GoogleAfwDetector(Context context, ServerVersionStore serverVersionStore, MetaDataReader metaDataReader) {
        super(context, Vendor2.GOOGLE);

        this.serverVersionStore = serverVersionStore;
        this.metaDataReader = metaDataReader;
        this.packageChecker = new AfwPackageChecker(context.getPackageName(),
                new PackageInfoProvider(context.getPackageManager(), context.getPackageName()),
                new PermissionChecker(context));
        buildConstants = new BuildInfo();
    }

    public static boolean isAfwAgentFlagSet(MetaDataReader metaDataReader) {
        // No trimming here, so only the exact string 1 counts; a missing entry defaults to 0.
        final String agentAfwFlag = metaDataReader.getMetaData(AFW_AGENT_KEY).or("0");

        return "1".equals(agentAfwFlag);
    }

    private boolean isDebugMode() {
        // A forced debug build short-circuits both package checks and counts as passing.
        if (buildConstants.isDebugBuild()) {
            LOGGER.error("This is forced debug ON build");
            return true;
        }

        if (resolveDebugFlag()) {
            return packageChecker.checkDebugPackage();
        } else {
            return packageChecker.checkReleasePackage();
        }
    }

    private boolean resolveDebugFlag() {
        if (cachedDebugFlag == null) {
            cachedDebugFlag = new AppEnvironment(context).isEnabled();
        }
        return cachedDebugFlag;
    }

    @Override
    public boolean isDetected(final boolean isRunningOnStub) {
        return isDebugMode() && isAfwAgentFlagSet(metaDataReader);
    }

    @Override
    public boolean isEnabled(final boolean isRunningOnStub) {
        // With no stored server version the detector falls back to the base answer; with one, it
        // is enabled only when the version range checker rejects that version.
        String serverVersion = serverVersionStore.getServerVersion();
        if (StringUtils.isNullOrEmpty(serverVersion)) {
            return super.isEnabled(isRunningOnStub);
        }

        return !VersionRangeChecker.isVersionSupported(serverVersion) && super.isEnabled(isRunningOnStub);
    }

    boolean isReflectionAllowed() {
        try {
            // Any exception from the device-owner lookup is logged and treated as not allowed.
            return DeviceOwnerChecker.isDeviceOwner(context);
        } catch (Exception e) {
            LOGGER.error("Unexpected reflection error", e);
            return false;
        }
    }

    boolean isNotManagedProfile() {
        return !ProvisioningStatus.isManagedProfile(context, false);
    }

    boolean isRunningAsSystemUser() {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);

        // Relies on the USER_SERVICE lookup returning a UserManager; isSystemUser needs API 23 or
        // newer.
        return userManager.isSystemUser();
    }
}
