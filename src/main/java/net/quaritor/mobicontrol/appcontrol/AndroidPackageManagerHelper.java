/*
 * Answers package questions for the agent through Android's PackageManager: installed and archive
 * version codes, labels, launcher, dialer and launchable-app lists, and launching a package by
 * name. Archive name lookups first pass the path to packageFileValidator, which by default only
 * checks that the file is readable, and only then ask PackageManager to parse it. The agent's own
 * package name, captured from the Context at construction, is dropped from the home-launcher list
 * along with the settings packages. Lookups of unknown packages fall back to defaults, a version
 * code of 0, an empty version name or the label "Application", instead of throwing.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import app.util2.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidPackageManagerHelper implements PackageManagerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidPackageManagerHelper.class);
    /**
     * Matched as prefixes by launcherInExclusionsList, so any package whose name starts with one
     * of these is also dropped from the launcher list.
     */
    private static final List<String> LAUNCHER_EXCLUSIONS = ImmutableList.of("com.android.settings", "com.android.tv.settings");
    private final Context context;
    private final PackageManager packageManager;

    /**
     * Starts as the Context's package name; subclasses may replace it through setAgentPackageName,
     * and the launcher query reads it on each call.
     */
    private String agentPackageName;

    /**
     * Check run on an APK path before it is parsed; swapping it through setPackageFileValidator
     * lets the archive-name methods run without touching the file system.
     */
    @FunctionalInterface
    public interface PackageFileValidator {
        boolean isPackageFileAvailable(String filePath);
    }

    private PackageFileValidator packageFileValidator;

    @Inject
    public AndroidPackageManagerHelper(final Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packageFileValidator = AndroidPackageManagerHelper::isPackageFileAvailable;
        setAgentPackageName(context.getPackageName());
    }

    private static android.content.ComponentName getComponentName(final PackageManager pm, final String action, final String data) {
        // For example, ACTION_DIAL with data "tel:" resolves to whichever activity would handle a
        // dial request, and resolveActivity returns null when none would.
        Intent intent = new Intent(action, Uri.parse(data));
        return intent.resolveActivity(pm);
    }

    private ImmutableList<String> getLaunchersWithoutPackage(final String agentPackage) {
        final List<String> launchers = new ArrayList<>();
        // Copied into a mutable list because the constant is immutable and the agent package has
        // to be appended.
        final List<String> exclusionsList = new ArrayList<>(LAUNCHER_EXCLUSIONS);
        exclusionsList.add(agentPackage);

        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Every activity declaring MAIN with CATEGORY_HOME counts as a launcher, so a package
        // offering two such activities is added twice.
        final List<ResolveInfo> homeActivities = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : homeActivities) {
            final String pkgName = info.activityInfo.packageName;
            if (pkgName != null && !launcherInExclusionsList(pkgName, exclusionsList)) {
                LOGGER.debug("adding {} to the list..", pkgName);

                launchers.add(pkgName);
            }
        }
        return ImmutableList.copyOf(launchers);
    }

    private static boolean isPackageFileAvailable(final String packageFilePath) {
        // canRead is false both for a missing file and for one the process may not read; either
        // case is logged and rejects the path.
        final boolean isReadable = new File(packageFilePath).canRead();
        if (!isReadable) {
            LOGGER.error("Failed reading package '{}' from disk", packageFilePath);
        }
        return isReadable;
    }

    /**
     * Checks whether launcher name is in collection of exclusions or not.
     *
     * @param launcher   - launcher name to check
     * @param exclusions - collection of exclusions list
     * @return True if our launcher in the exclusions list
     */
    private static boolean launcherInExclusionsList(final String launcher, final List<String> exclusions) {
        for (String name : exclusions) {
            // Prefix test: with an agent package "a.b", the launcher "a.b.home" is excluded, and
            // so is "a.bc", since startsWith does not stop at dot boundaries.
            if (launcher.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    private Optional<String> obtainPackageName(final String apkFile) {
        // getPackageArchiveInfo returns null for a file it cannot parse as a package archive; that
        // null becomes absent, and a parsed archive yields its packageName.
        return Optional
                .fromNullable(getPackageManager().getPackageArchiveInfo(apkFile, 0))
                .transform(
                        new Function<PackageInfo, String>() {
                            @Override
                            public String apply(final PackageInfo info) {
                                return info.packageName;
                            }
                        }
                )
                .or(Optional.<String>absent());
    }

    @Override
    public int compareApkVersionToInstalledVersion(final String apkFilePath) {
        // Returns 1 when the APK is newer, 0 when the versions are equal and -1 when the installed
        // copy is newer; an uninstalled package counts as version 0, so an APK with versionCode 15
        // and nothing installed gives 1. A path the validator rejects, or one that does not parse,
        // throws IllegalStateException.
        final String packageName = getPackageArchivePackageName(apkFilePath);
        if (packageName == null) {
            LOGGER.error("packageName is null, most likely the file is not correct apk format");
            throw new IllegalStateException();
        }

        final long installedVersionCode = getPackageVersionCode(packageName);
        final long archiveVersionCode = getPackageArchiveVersionCode(apkFilePath);

        if (installedVersionCode > archiveVersionCode) {
            return -1;
        }
        if (installedVersionCode == archiveVersionCode) {
            return 0;
        }
        return 1;
    }

    @Override
    public String getAgentPackageName() {
        return agentPackageName;
    }

    @Override
    public List<String> getDialerApps() {
        List<String> dialerApps = new ArrayList<>();

        // The dial and call actions are resolved separately; one app handling both appears twice,
        // and the list is empty when neither resolves.
        final android.content.ComponentName dialAppComponentName = getComponentName(packageManager, Intent.ACTION_DIAL, "tel:");
        final android.content.ComponentName callAppComponentName = getComponentName(packageManager, Intent.ACTION_CALL, "tel:");

        if (dialAppComponentName != null) {
            dialerApps.add(dialAppComponentName.getPackageName());
        }

        if (callAppComponentName != null) {
            dialerApps.add(callAppComponentName.getPackageName());
        }

        return dialerApps;
    }

    @Override
    public List<Integer> getInstalledApplicationsUidList() {
        final List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);
        // Lists.transform returns a lazy view over the PackageManager list and applies the
        // function on each element access rather than copying the uids.
        return Lists.transform(applicationInfoList, new Function<ApplicationInfo, Integer>() {
            @Override
            public Integer apply(final ApplicationInfo applicationInfo) {
                return applicationInfo.uid;
            }
        });
    }

    @Override
    public Set<String> getLaunchableActivities(final String packageNameToGetActivities) {
        final Set<String> launchableActivities = new HashSet<>();

        // A missing launch intent, as for an uninstalled package, leaves the set empty; otherwise
        // each activity matching that intent is added under the name PackageUtils derives, and the
        // set collapses duplicates.
        final Intent packageIntent = context.getPackageManager().getLaunchIntentForPackage(packageNameToGetActivities);
        if (packageIntent != null) {
            final List<ResolveInfo> resolveActivities = context.getPackageManager().queryIntentActivities(packageIntent, 0);

            for (ResolveInfo resolveActivity : resolveActivities) {
                launchableActivities.add(PackageUtils.getActivityName(resolveActivity.activityInfo));
            }
        }

        return launchableActivities;
    }

    @Override
    public List<String> getLaunchableApps() throws ManagerGenericException {
        final List<String> applicationList = new ArrayList<>();

        try {
            LOGGER.debug(" - start");
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Only activities declaring MAIN with CATEGORY_LAUNCHER are listed, one entry per
            // activity, so a package with two launcher entries appears twice.
            final List<ResolveInfo> launchablePackages = getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : launchablePackages) {
                final String packageName = info.activityInfo.packageName;
                if (packageName != null) {
                    applicationList.add(packageName);
                }
            }
        } catch (RuntimeException e) {
            throw new ManagerGenericException("[PackageManagerHelper][getLaunchableApps] - Could not get get list of launchable apps", e);
        }

        return applicationList;
    }

    @Override
    public ImmutableCollection<String> getNonSotiLaunchers() throws ManagerGenericException {
        try {
            LOGGER.debug("Agent package name {}", getAgentPackageName());
            // Any RuntimeException from the home-activity query is rethrown as
            // ManagerGenericException.
            return getLaunchersWithoutPackage(getAgentPackageName());
        } catch (RuntimeException e) {
            throw new ManagerGenericException("Could not get non-Soti launchers", e);
        }
    }

    @Override
    public String getPackageApplicationLabel(String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            // A NameNotFoundException is only logged at debug level, and the label falls back to
            // the fixed text "Application".
            applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("Failed to get application name of {}", packageName, e);
        }
        return applicationInfo == null ? "Application" : getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    @Override
    public String getPackageArchivePackageName(final String apkFilePath) {
        // Null unless the validator accepts the path and the package manager parses it;
        // isPackageArchive and compareApkVersionToInstalledVersion both rely on this null.
        return packageFileValidator.isPackageFileAvailable(apkFilePath) ? obtainPackageName(apkFilePath).orNull() : null;
    }

    @Override
    public long getPackageArchiveVersionCode(final String archivePath) {
        // No validator check happens here; an unparseable archive gives a null PackageInfo and
        // therefore 0.
        final PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(archivePath, 0);
        return getVersionCode(archiveInfo);
    }

    @Override
    public AppPackageInfo getPackageInfo(String value) {
        // For a package that is not installed, this holds the given name, an empty version name
        // and version code 0.
        return new AppPackageInfo(
                value,
                getPackageVersionName(value),
                getPackageVersionCode(value)
        );
    }

    public PackageManager getPackageManager() {
        return packageManager;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public long getPackageVersionCode(final String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A package that is not installed is logged at debug level and reported as version
            // code 0.
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("failed to get version code of: {} with exception {}", packageName, e);
        }
        return getVersionCode(packageInfo);
    }

    @Override
    public String getPackageVersionName(final String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("failed to get version code of: {} with exception {}", packageName, e);
        }
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return packageManager.getPackagesForUid(uid);
    }

    protected long getVersionCode(final PackageInfo packageInfo) {
        // Reads the int versionCode field widened to long; a null PackageInfo maps to 0.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    @Override
    public boolean isPackageArchive(final String packagePath) {
        return getPackageArchivePackageName(packagePath) != null;
    }

    protected void setAgentPackageName(String agentPackageName) {
        this.agentPackageName = agentPackageName;
    }

    public void setPackageFileValidator(final PackageFileValidator validator) {
        this.packageFileValidator = validator;
    }

    @Override
    public void startPackageWithName(final String packageName) throws ManagerGenericException {
        // A package with no launch intent starts nothing and raises no exception; unlike the
        // intent launcher, this starts the activity directly on the Context rather than through
        // ApplicationStartManager.
        try {
            final PackageManager packageManager = getPackageManager();
            final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            throw new ManagerGenericException("Could not launch default activity for: " + packageName, e);
        }
    }
}
