package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.util2.PackageInspector;

/**
 * Application manager that reads installed-package data without any way of knowing which apps are
 * running.
 */
public class GenericApplicationManager extends BaseApplicationManager {

    private final PackageInspector packageInfoRetriever;

    /**
     * Constructor.
     *
     * @param context               Current {@code Context}.
     * @param appInfoHelper         Information helper {@code PackageInfoHelper}.
     * @param packageManager        Android package manager {@code PackageManager}.
     * @param appDataWipeManager    Application data wiper {@code ApplicationDataWipeManager}.
     * @param packageInfoRetriever  Retriever of a package's application source {@code PackageInspector}.
     */
    @Inject
    public GenericApplicationManager(final Context context, final PackageInfoHelper appInfoHelper,
                                     final PackageManager packageManager,
                                     final ApplicationDataWipeManager appDataWipeManager,
                                     final PackageInspector packageInfoRetriever) {
        super(context, appInfoHelper, packageManager, appDataWipeManager);
        this.packageInfoRetriever = packageInfoRetriever;
    }

    /**
     * Every app is reported as not running. Its source is the installer package name that the
     * inspector returns for that package.
     */
    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) throws ManagerGenericException {
        final String applicationName = getApplicationName(packageInfo.applicationInfo);
        return new ApplicationInfoBuilder<>(applicationName, packageInfo)
                .running(false)
                .applicationSource(packageInfoRetriever.getInstallerPackageName2(packageInfo.packageName))
                .build();
    }
}
