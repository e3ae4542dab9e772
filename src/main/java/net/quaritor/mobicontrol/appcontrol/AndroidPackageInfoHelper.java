/*
 * Lists installed packages as PackageInfoWrapper objects, reading them from the PackageManager
 * obtained from the injected Context. The flagged variant first takes the plain list and then
 * queries each package again by name with the requested flags, so its result holds only the
 * packages the second lookup still finds.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidPackageInfoHelper implements PackageInfoHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidPackageInfoHelper.class);

    private final PackageManager packageManager;

    @Inject
    public AndroidPackageInfoHelper(final Context context) {
        this.packageManager = context.getPackageManager();
    }

    @Override
    public List<PackageInfoWrapper> getInstalledPackages() {
        try {
            // Flags 0 requests basic package data; a RuntimeException from the query is logged and
            // turned into an empty list, so callers never see it.
            final List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            final List<PackageInfoWrapper> packageInfoWrapperList = new ArrayList<>(packageInfoList.size());
            for (PackageInfo packageInfo : packageInfoList) {
                packageInfoWrapperList.add(new AndroidPackageInfoWrapper(packageInfo));
            }
            return packageInfoWrapperList;
        } catch (RuntimeException runtimeException) {
            LOGGER.error("Exception:", runtimeException);
            return Collections.emptyList();
        }
    }

    @Override
    public List<PackageInfoWrapper> getInstalledPackages(final int flags) {
        if (flags == 0) {
            // Flags == 0 means there is no flag to check. Therefore, use the default getInstalledPackages() method.
            return getInstalledPackages();
        } else {
            final List<PackageInfoWrapper> apps = getInstalledPackages();
            final List<PackageInfoWrapper> packageInfoList = new ArrayList<>();
            for (PackageInfoWrapper app : apps) {
                PackageInfo packageInfo;
                try {
                    // app.getName() is used as the package name; a package uninstalled between the
                    // two queries throws NameNotFoundException and is left out, so this list can
                    // be shorter than the first one.
                    packageInfo = packageManager.getPackageInfo(app.getName(), flags);
                    packageInfoList.add(new AndroidPackageInfoWrapper(packageInfo));
                } catch (PackageManager.NameNotFoundException e) {
                    LOGGER.error("packageinfo: exception", e);
                }
            }
            return packageInfoList;
        }
    }
}
