/*
 * Adds a backfill step to the default managed-install tracking, using the Samsung enterprise
 * ApplicationPolicy. When the base class returns an empty list and its stored list is also empty,
 * it scans the installed packages and asks the policy whether each one came from MDM. Each match
 * goes into both the stored list and the returned list, and the stored list is committed only if
 * something was added.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.ManagedAppInfo;

import com.google.inject.Inject;

import app.util2.PackageInspector;
import app.util2.ValueLookup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;

@Subscriber
public class SamsungInstallationInfoManager extends DefaultInstallationInfoManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungInstallationInfoManager.class);

    private final ApplicationPolicy applicationPolicy;
    private final PackageInfoHelper packageInfoHelper;

    @Inject
    public SamsungInstallationInfoManager(PackageInspector packageInfoRetriever, ApplicationPolicy applicationPolicy, ValueLookup valueLookup, PackageInfoHelper packageInfoHelper) {
        super(packageInfoRetriever, valueLookup);
        this.applicationPolicy = applicationPolicy;
        this.packageInfoHelper = packageInfoHelper;
    }


    /**
     * Only the first ManagedAppInfo entry is checked. A null or empty array means false, and an
     * mIsInstallSourceMDM value above zero means true.
     */
    private boolean isAppSamsungMdmInstalled(String pkgName) {
        ManagedAppInfo[] retList = applicationPolicy.getManagedApplicationStatus(pkgName);
        if (retList != null && retList.length > 0 && retList[0].mIsInstallSourceMDM > 0) {
            return true;
        }

        return false;
    }

    @Override
    public List<String> getManagedInstalledList() throws ManagerGenericException {
        final List<String> retSet = super.getManagedInstalledList();

        // The scan runs only while both the returned list and the stored list are empty.
        if (retSet.isEmpty() && isManagedInstalledListEmpty()) {
            final List<PackageInfoWrapper> packageInfos = packageInfoHelper.getInstalledPackages();
            try {
                // A SecurityException stops the loop but keeps the packages already found. For
                // example, if two matches were added before the exception, both are still
                // committed below.
                for (PackageInfoWrapper pkginfo : packageInfos) {
                    if (isAppSamsungMdmInstalled(pkginfo.getName())) {
                        addToManagedInstalledList(pkginfo.getName());
                        retSet.add(pkginfo.getName());
                    }
                }
            } catch (SecurityException e) {
                LOGGER.warn("No admin? ", e);
            }

            // Committing only when something was added avoids saving an empty list.
            if (!isManagedInstalledListEmpty()) {
                commitManagedInstalledList();

            }
        }

        return retSet;
    }
}
