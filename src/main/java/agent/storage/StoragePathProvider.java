/*
 * Guice provider that chooses the storage directory string from two fixed enterprise paths. get
 * returns the AFW path when the vendor package is installed, when the AFW directory already
 * exists, or when the plain enterprise directory fails validation; otherwise it returns the plain
 * path. Validation needs that directory to exist, to be writable and to hold the data file.
 */
package agent.storage;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.devicestorage.StorageOperations;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoragePathProvider implements Provider<String> {

    private static final String enterpriseDir = "/enterprise/usr/mobicontrol";

    private static final String afwEnterpriseDir = "/enterprise/usr/mobicontrol_afw";

    private static final String motorolaPackage = "net.quaritor.mobicontrol.motorola";

    private static final Logger log = LoggerFactory.getLogger(StoragePathProvider.class);

    private final ApplicationInstallationInfoManager appInstallationInfo;

    private final StorageOperations storageLocator;

    private final String dataFileName;

    @Inject
    public StoragePathProvider(
            @DataFileName String dataFileName,
            StorageOperations storageLocator,
            ApplicationInstallationInfoManager appInstallationInfo) {

        this.storageLocator = storageLocator;
        this.appInstallationInfo = appInstallationInfo;
        this.dataFileName = dataFileName;
    }

    private static boolean afwDirExists() {
        return new File(afwEnterpriseDir).exists();
    }

    private boolean isVendorAppInstalled() {
        return isMotorolaAppInstalled();
    }

    private boolean canWriteEnterpriseDir() {
        return new File(storageLocator.resolvePath(enterpriseDir)).canWrite();
    }

    private static boolean enterpriseDirExists() {

        boolean result = new File(enterpriseDir).exists();

        log.debug("result [{}]", result);

        return result;
    }

    private boolean isPersistentDataValid() {

        // Short-circuits in order, so the write and file checks run only once the directory
        // exists; existence uses the raw path, while the other two checks use
        // storageLocator.resolvePath of it.
        return enterpriseDirExists() && canWriteEnterpriseDir() && isDatabaseFilePresent();
    }

    private boolean isDatabaseFilePresent() {

        boolean result = new File(storageLocator.resolvePath(enterpriseDir), dataFileName).exists();

        if (!result) {
            log.debug("Database missing ... persistent data is INVALID");
        }

        return result;
    }

    private boolean isMotorolaAppInstalled() {

        return appInstallationInfo.isApplicationInstalled(motorolaPackage);
    }


    @Override
    public String get() {

        // Example: with no vendor package, no AFW directory and a writable enterprise directory
        // holding the data file, the result is /enterprise/usr/mobicontrol; if that file is
        // missing, it is /enterprise/usr/mobicontrol_afw.
        if (isVendorAppInstalled() || afwDirExists() || !isPersistentDataValid()) {

            return afwEnterpriseDir;
        }

        return enterpriseDir;
    }
}
