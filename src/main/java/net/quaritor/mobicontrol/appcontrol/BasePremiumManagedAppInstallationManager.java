/*
 * Installs and updates packages through doVendorPackageInstall and doVendorPackageUpdate, and
 * reports each outcome to the caller as a boolean. Each public call first screens the request:
 * SD-card support for installs, then a non-empty package name. It then builds a synchronous
 * listener for the name that packageManagerHelper reads from the archive, and passes the request
 * and listener to installApplicationAsync or updateApplicationAsync. The overridden session
 * factories wrap the vendor calls in a NonAfwInstallationSession that runs on the same executor
 * given to the base constructor. The result is whatever the listener's isPackageInstalled returns
 * after the asynchronous call has been started.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import app.util2.PackageInspector;
import app.util2.StringUtils;
import app.util2.TimeOutFactory;

import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public abstract class BasePremiumManagedAppInstallationManager extends BaseManagedApplicationInstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasePremiumManagedAppInstallationManager.class);

    private final ApplicationInstallationInfoManager installationInfoManager;
    private final PackageManagerHelper packageManagerHelper;
    private final TimeOutFactory timeOutFactory;
    /**
     * The base class receives the same executor through the constructor, and it runs every
     * NonAfwInstallationSession created here.
     */
    private final ExecutorService executor;
    private final MessageBus messageBus;
    private final Context context;

    protected BasePremiumManagedAppInstallationManager(
            final Context context,
            final ApplicationInstallationInfoManager installationInfoManager,
            final MessageBus messageBus,
            final PackageManagerHelper packageManagerHelper,
            final PackageInspector packageInspector,
            final ExecutorService executor,
            final TimeOutFactory timeOutFactory) {

        super(messageBus, packageInspector, packageManagerHelper, executor);

        this.context = context;
        this.messageBus = messageBus;
        this.timeOutFactory = timeOutFactory;
        this.executor = executor;
        this.packageManagerHelper = packageManagerHelper;
        this.installationInfoManager = installationInfoManager;
    }

    /**
     * Returns false without starting anything when the name is empty. The listener is keyed on the
     * archive's package name, while the install itself is given the original packageName, so the
     * two strings may differ. The listener is passed into installApplicationAsync before its
     * result is read, so it is attached to the install it reports on.
     */
    private boolean handlePackageInstallInternal(final String packageName,
                                                 final StorageType storageType,
                                                 final PendingActionListener pendingActionListener) {
        final String packageArchivePackageName = packageManagerHelper.getPackageArchivePackageName(packageName);
        if (isPackageNameValid(packageName)) {
            final SynchronousApplicationInstallationListener synchronousInstallationListener =
                    createSynchronousInstallationListener(packageArchivePackageName, pendingActionListener);

            installApplicationAsync(packageName, storageType, synchronousInstallationListener);

            return synchronousInstallationListener.isPackageInstalled();
        }

        return false;
    }

    /**
     * Follows the install flow, but with an update listener and no storage type. An empty name
     * yields false and no update is started.
     */
    private boolean handlePackageUpdateInternal(final String packageName, final PendingActionListener pendingActionListener) {
        final String packageArchivePackageName = packageManagerHelper.getPackageArchivePackageName(packageName);
        if (isPackageNameValid(packageName)) {
            final SynchronousApplicationInstallationListener synchronousInstallationListener =
                    createSynchronousUpdateListener(packageArchivePackageName, pendingActionListener);

            updateApplicationAsync(packageName, synchronousInstallationListener);

            return synchronousInstallationListener.isPackageInstalled();
        }

        return false;
    }

    /**
     * Shared guard for both paths: an empty name is logged as an error and rejected, so no
     * listener or session is created for it.
     */
    private static boolean isPackageNameValid(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            LOGGER.error("Empty package names are not accepted");
            return false;
        }

        return true;
    }

    /**
     * The lambda defers doVendorPackageInstall until the session runs it on the executor.
     * storageType is captured, and its isSdCard flag is read only at that point to become the
     * vendor call's boolean.
     */
    @Override
    protected InstallationSession createInstallationSession(final String packageName, final StorageType storageType) {
        return new NonAfwInstallationSession(
                executor,
                () -> doVendorPackageInstall(packageName, storageType.isSdCard()),
                packageName,
                packageManagerHelper);
    }

    /**
     * Protected so subclasses can supply a different listener. It is built with the same
     * timeOutFactory, installationInfoManager and notification sender as the update listener
     * below.
     */
    protected SynchronousApplicationInstallationListener createSynchronousInstallationListener(
            final String packageName, final PendingActionListener pendingActionListener) {

        return new SynchronousPremiumManagedApplicationInstallationListener(
                timeOutFactory,
                installationInfoManager,
                packageName,
                getPackageNotificationSender(),
                pendingActionListener);
    }

    /**
     * The return type must remain a SynchronousApplicationInstallationListener subtype, because
     * handlePackageUpdateInternal stores it under that type and reads isPackageInstalled from it.
     */
    protected SynchronousPremiumManagedApplicationUpdateListener createSynchronousUpdateListener(
            final String packageName, final PendingActionListener pendingActionListener) {
        return new SynchronousPremiumManagedApplicationUpdateListener(
                timeOutFactory,
                installationInfoManager,
                packageName,
                getPackageNotificationSender(),
                pendingActionListener);
    }

    /**
     * Update counterpart of createInstallationSession: no storage type is involved, so only the
     * package name is captured for doVendorPackageUpdate.
     */
    @Override
    protected InstallationSession createUpdateSession(final String packageName) {
        return new NonAfwInstallationSession(executor, () -> doVendorPackageUpdate(packageName), packageName, packageManagerHelper);
    }

    /**
     * The short install and update overloads pass a null PendingActionListener to the full forms.
     */
    @Override
    public boolean installApplication(final String packageName, final StorageType storageType) {
        return installApplication(packageName, storageType, null);
    }

    @Override
    public boolean updateApplication(final String packageName) {
        return updateApplication(packageName, null);
    }

    @Override
    public boolean installApplication(final String packageName,
                                      final StorageType storageType,
                                      final PendingActionListener pendingActionListener) {

        // The storage check runs before name validation. An SD-card request on a device without
        // support therefore fails here, even for an empty name, and a localized DEVICE_ERROR
        // message is sent on the bus instead of an install.
        if (storageType.isSdCard() && !isSupportedSDCardInstallation()) {
            LOGGER.error("Package installation for '{}' on external storage is not supported", packageName);
            messageBus.sendMessage(DsMessage.create(
                    context.getString(R.string.str_install_error_not_supported_external, packageName),
                    LogEventType.DEVICE_ERROR));

            return false;
        }

        return handlePackageInstallInternal(packageName, storageType, pendingActionListener);
    }

    /**
     * Updates skip the external-storage check and go straight to name validation.
     */
    @Override
    public boolean updateApplication(final String packageName, final PendingActionListener pendingActionListener) {
        return handlePackageUpdateInternal(packageName, pendingActionListener);
    }
}
