/*
 * Performs the vendor-specific install step for Sony devices within
 * BasePremiumManagedAppInstallationManager. Each install or update builds a fresh SonyApkInstaller
 * for the given path, using the injected wrapper, copier, permissions API and context, and runs
 * it. A SonyInstallationException is logged and turned into a false result. Updates go through the
 * install path unchanged, and SD-card installation is reported as unsupported.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.storage2.FilePermissionsApi;
import util.CertificateStorage;
import app.util2.PackageInspector;
import app.util2.TimeOutFactory;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyApplicationInstallationManager.class);
    private final SonyApplicationInstallationWrapper configuration;
    private final CertificateStorage fileCopier;
    private final FilePermissionsApi filePermissionsManager;
    private final Context context;

    @Inject
    public SonyApplicationInstallationManager(SonyApplicationInstallationWrapper configuration,
                                              CertificateStorage certificateStorage,
                                              FilePermissionsApi filePermissionsManager,
                                              Context context,
                                              ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                              MessageBus messageBus,
                                              PackageManagerHelper packageManagerHelper,
                                              PackageInspector packageInspector,
                                              ExecutorService executorService,
                                              TimeOutFactory timeOutFactory) {
        super(context, applicationInstallationInfoManager, messageBus, packageManagerHelper, packageInspector, executorService, timeOutFactory);
        this.configuration = configuration;
        this.fileCopier = certificateStorage;
        this.filePermissionsManager = filePermissionsManager;
        this.context = context;

    }

    @Override
    protected boolean isSupportedSDCardInstallation() {
        // Always false, so SD-card installs are reported as unsupported on these devices.
        return false;
    }

    @Override
    protected boolean doVendorPackageInstall(String filePath, boolean isPremiumCommand) {

        // A new installer per call gives each install its own observer and target copy.
        // isPremiumCommand is not passed on and does not change behaviour.
        SonyApkInstaller sonyApkInstaller = new SonyApkInstaller(new File(filePath), configuration, fileCopier, filePermissionsManager, context);
        try {
            sonyApkInstaller.install();
            return true;

        } catch (SonyInstallationException e) {
            // The logged exception is the only diagnostic; the caller gets just false.
            LOGGER.error("", e);
            return false;
        }
    }

    @Override
    protected boolean doVendorPackageUpdate(String filePath) {
        // An update is an install with isPremiumCommand=false, a flag this class ignores.
        return doVendorPackageInstall(filePath, false);
    }
}
