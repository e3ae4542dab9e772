/*
 * Base for a reporting feature whose report can be sent only once a target package, named by the
 * subclass, is on the device. applyWithReporting reports at once when that package is installed.
 * Otherwise it parks the settings and a send flag in ReportSettings, and the PACKAGE_INSTALLED
 * subscription replays the call with the parked settings when the package arrives. Applying and
 * wiping both announce a multiuser configuration change on the message bus. Wiping also erases the
 * stored report state and then sends a shared-device wipe message.
 */
package app.shareddevice;

import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.PackageInspector;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;

import app.util2.KeyValueStore;

import java.util.Objects;

import javax.inject.Inject;

@Subscriber
public abstract class BaseSharedDeviceFeature extends ReportingFeature {

    private final MessageBus messageBus;
    private final SharedDeviceManager sharedDeviceManager;
    private final PackageInspector packageInfoRetriever;
    private final ReportSettings storage;

    @Inject
    public BaseSharedDeviceFeature(
            FeatureReportService featureReportService,
            ReportSettings storage,
            PackageInspector packageInfoRetriever,
            MessageBus messageBus,
            SharedDeviceManager sharedDeviceManager) {
        super(featureReportService, storage);
        this.storage = storage;
        this.packageInfoRetriever = packageInfoRetriever;
        this.messageBus = messageBus;
        this.sharedDeviceManager = sharedDeviceManager;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    private void onPackageInstalled(Message2 message) throws FeatureException {
        // Only an install of the target package while a report is pending starts a replay. The
        // replay goes back through applyWithReporting, so installation is checked again before
        // anything is reported.
        if (Objects.equals(getTargetPackage(), message.getExtras().getString("package")) && storage.getSendReport()) {
            applyWithReporting(storage.getReportParams());
        }
    }

    @Override
    public void apply() {
        messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.configuration_changed");
    }

    @Override
    public void applyWithReporting(KeyValueStore settings) throws FeatureException {
        // Pending state is cleared only after the parent call returns. If that call throws
        // FeatureException, the flag and the stored settings stay, so a later install message of
        // the target package retries the report.
        if (packageInfoRetriever.isInstalled(getTargetPackage())) {
            super.applyWithReporting(settings);
            storage.setSendReport(false);
            storage.setReportParams(null);
        } else {
            // Report once the target package is installed.
            storage.setReportParams(settings);
            storage.setSendReport(true);
        }
    }

    @Override
    public void rollback() {
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        // Stored report state is erased before the two messages go out, so a PACKAGE_INSTALLED
        // message arriving afterwards finds no pending report.
        storage.clearAll();
        messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.configuration_changed");
        messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.shared_device_wipe");
    }

    /**
     * Package name used both for the installed-package check and for matching the install
     * message's "package" extra.
     */
    protected abstract String getTargetPackage();

    public final MessageBus getMessageBus() {
        return this.messageBus;
    }

    public final PackageInspector getPackageInfoRetriever() {
        return this.packageInfoRetriever;
    }

    public final SharedDeviceManager getSharedDeviceManager() {
        return this.sharedDeviceManager;
    }

    public final ReportSettings getStorage() {
        return this.storage;
    }
}
