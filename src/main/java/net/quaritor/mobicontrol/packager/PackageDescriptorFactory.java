/*
 * Creates AndroidPackageDescriptor objects from a package file, from key/value properties or from
 * explicit values. fromProperties maps the stored keys onto constructor arguments, joins all
 * install window entries into one '|'-separated string and derives contentDownloaded from the
 * command; create forwards its arguments unchanged. Both of these go through the package-private
 * constructor, so the location comes from the PathProvider.
 */
package net.quaritor.mobicontrol.packager;

import app.util2.KeyValueStore;

import com.google.common.base.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import packager.PackageAction;
import packager.PackageDependency;
import packager.PackageDependency2;
import packager.PackageDescriptor;
import packager.PackageInstallStatus;

import app.storage2.PathProvider;

public class PackageDescriptorFactory implements packager.PackageDescriptorFactory {

    private static final String KEY_PACKAGE_ID = "PkgId";
    private static final String KEY_VERSION = "Ver";
    private static final String KEY_TIME = "Time";
    private static final String KEY_USE_UTC = "UseUTC";
    private static final String KEY_BACKUP = "Bck";
    private static final String KEY_NO_UNINSTALL = "NoUninst";
    private static final String KEY_LAST_ENTRY = "LastEntry";
    private static final String KEY_INSTALL_WINDOW = "InstallationTimeWindow";
    private static final String KEY_IS_WINDOW_UTC = "IsTimeWindowUtc";

    /**
     * Collects the value of every key starting with InstallationTimeWindow, in the order
     * keysWithPrefix returns them. Keys InstallationTimeWindow1 = "a" and InstallationTimeWindow2
     * = "b" give "a|b"; no such keys give an empty string, which parseWindows turns into an empty
     * window list.
     */
    private static String buildInstallWindows(final KeyValueStore iniFile) {
        final List<String> windowKeys = iniFile.keysWithPrefix(KEY_INSTALL_WINDOW);

        final List<String> windows = new ArrayList<>();
        for (String windowKey : windowKeys) {
            windows.add(iniFile.getString(windowKey));
        }

        return Joiner.on("|").join(windows);
    }

    @Override
    public PackageDescriptor fromFile(File file) {
        return AndroidPackageDescriptor.fromFile(file.getPath());
    }

    @Override
    public PackageDescriptor fromProperties(final String packageName, final KeyValueStore iniFile, final int state, final PathProvider pathProvider) {
        // Cmd holds the command string that PackageAction.fromCommandString decodes; the same
        // action decides contentDownloaded below.
        final PackageAction action = PackageAction.fromCommandString(iniFile.getString("Cmd"));
        final String packageId = iniFile.getString(KEY_PACKAGE_ID);
        // Missing numeric and boolean keys fall back to 0 or false; a missing time becomes 0,
        // which sets hasNoBaseTime in the schedule.
        final Long installDate = iniFile.getLong(KEY_TIME, 0);
        final int useUTC = iniFile.getInt(KEY_USE_UTC, 0);
        final String packageInfoVersion = iniFile.getString(KEY_VERSION);
        final boolean noUninstall = iniFile.getBoolean(KEY_NO_UNINSTALL, false);
        final String containerId = iniFile.getString("ContainerId");

        final boolean backup = iniFile.getBoolean(KEY_BACKUP, false);
        // LastEntry goes into the deviceApiLevel slot and ends up as extraData, which
        // getVersionCode returns.
        final int extraData = iniFile.getInt(KEY_LAST_ENTRY, 0);
        final boolean isInstallWindowsUTC = iniFile.getBoolean(KEY_IS_WINDOW_UTC, false);
        final String installWindows = buildInstallWindows(iniFile);
        final List<PackageDependency> dependencies = PackageDependency.readAll(iniFile);
        final List<PackageDependency2> stateDependencies = PackageDependency2.fromDescription(iniFile);
        // Content counts as downloaded for every action except PENDING_INSTALL.
        final boolean contentDownloaded = !PackageAction.PENDING_INSTALL.equals(action);

        // The id is null until setId is called, version starts null, status starts UNKNOWN, and
        // state is passed as the order.
        return new AndroidPackageDescriptor(null, packageName, action, packageInfoVersion, null,
                installDate, packageId, PackageInstallStatus.UNKNOWN,
                useUTC, noUninstall, backup, state, dependencies,
                contentDownloaded,
                installWindows,
                isInstallWindowsUTC, containerId,
                extraData, pathProvider,
                stateDependencies
                );
    }

    /**
     * Passes pcgFolder as contentDownloaded; all other arguments go to the package-private
     * constructor in their own order.
     */
    @Override
    public PackageDescriptor create(final long id, final String name, final PackageAction action,
            final String packageInfoVersion, final String version,
            final long installDate, final String packageId, final PackageInstallStatus status, final int useUTC,
            final boolean noUninstall, final boolean backup, final int order,
            final List<PackageDependency> dependencies, final boolean pcgFolder,
            final String installWindows, final boolean installWindowsUTC, final String containerId, final int deviceApiLevel,
            final PathProvider pathProvider, final  List<PackageDependency2> statesDependencies) {

        return new AndroidPackageDescriptor(
                id,
                name,
                action,
                packageInfoVersion,
                version,
                installDate,
                packageId,
                status,
                useUTC,
                noUninstall,
                backup,
                order,
                dependencies,
                pcgFolder,
                installWindows,
                installWindowsUTC,
                containerId,
                deviceApiLevel,
                pathProvider,
                statesDependencies
        );
    }
}
