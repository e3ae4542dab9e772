/*
 * Dispatches package-management intents by action string to one handler each. Most handlers first
 * resolve a package descriptor, either loaded from PackageDescriptorDao by ID or parsed from JSON
 * in the intent, and warn and stop when none is found. Install paths save the descriptor, then
 * pass actionable or deferred descriptors from the store to the primary listener; uninstall resets
 * and saves it before notifying the secondary listener; manual installs go straight to
 * ScheduledPackageInstaller.
 */
package packager;

import android.content.Intent;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.inject.Singleton;

import app.util2.FileUtils2;
import app.util2.StringUtils;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.packager.AndroidPackageDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PackageIntentHandler {

    public static final String ACTION_INSTALL = "net.quaritor.mobicontrol.android.INSTALL";
    public static final String ACTION_MANUAL_INSTALL = "net.quaritor.mobicontrol.android.MANUAL_INSTALL";
    public static final String ACTION_UNINSTALL = "net.quaritor.mobicontrol.android.UNINSTALL";

    public static final String ACTION_INSTALL_ALL_SCHEDULED_PACKAGES = "net.quaritor.mobicontrol.android.ACTION_INSTALL_ALL_SCHEDULED_PACKAGES";
    public static final String ACTION_INSTALL_SCHEDULED_PACKAGE = "net.quaritor.mobicontrol.android.ACTION_INSTALL_SCHEDULED_PACKAGE";

    public static final String ACTION_CLEANUP_TEMPORARY_FILES = "net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES";
    public static final String ACTION_STOP_SCHEDULED_PACKAGES = "net.quaritor.mobicontrol.android.ACTION_STOP_SCHEDULED_PACKAGES";

    /**
     * When both extras are present, the ID extra wins and the JSON is ignored.
     */
    public static final String EXTRA_PACKAGE_DESCRIPTOR = "package_descriptor";
    public static final String EXTRA_PACKAGE_DESCRIPTOR_ID = "package_descriptor_id";

    public static final String EXTRA_PARAM = "param";

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageIntentHandler.class);

    private static final String MISSING_DESCRIPTOR_MESSAGE = "Optional descriptor is missing";

    /**
     * In PackageInstallerModule2 these two keys are bound to VerifyingPackageInstaller and
     * ManagedPackageInstaller respectively.
     */
    private final PackageStateListener primaryInstaller;
    private final PackageStateListener secondaryInstaller;

    private final PackageDescriptorDao descriptorStore;
    private final ScheduledPackageInstaller manualInstaller;

    @Inject
    public PackageIntentHandler(@InstallerBindingAnnotation PackageStateListener primaryInstaller,
                                @PackagerBindingAnnotation PackageStateListener secondaryInstaller,
                                PackageDescriptorDao descriptorStore, ScheduledPackageInstaller manualInstaller) {

        this.primaryInstaller = primaryInstaller;
        this.secondaryInstaller = secondaryInstaller;
        this.descriptorStore = descriptorStore;
        this.manualInstaller = manualInstaller;
    }

    private Optional<PackageDescriptor> resolveDescriptor(Intent intent) {
        Optional<PackageDescriptor> descriptor;
        // hasExtra guards the lookup, so the -1 default is returned only if the extra holds a
        // non-long value, which Android reports with the default.
        if (intent.hasExtra(EXTRA_PACKAGE_DESCRIPTOR_ID)) {
            long descriptorId = intent.getLongExtra(EXTRA_PACKAGE_DESCRIPTOR_ID, -1);
            descriptor = descriptorStore.findById(descriptorId);
        } else {
            descriptor = parseDescriptor(intent.getStringExtra(EXTRA_PACKAGE_DESCRIPTOR));
        }

        LOGGER.debug("descriptor {}", descriptor);
        return descriptor;
    }

    /**
     * Gson returns null for null or empty input, which fromNullable turns into absent; malformed
     * JSON is logged and also yields absent, while other Gson exceptions propagate.
     */
    protected static Optional<PackageDescriptor> parseDescriptor(String packageDescriptorPackageDescriptor) {
        try {
            return Optional.fromNullable(
                    new Gson().fromJson(packageDescriptorPackageDescriptor, AndroidPackageDescriptor.class));
        } catch (com.google.gson.JsonSyntaxException e) {
            LOGGER.error("Failed to parse package descriptor data {}", packageDescriptorPackageDescriptor, e);
            return Optional.absent();
        }
    }

    /**
     * Each descriptor is released before it is handed to the primary listener, in the iteration
     * order of the given list.
     */
    private void processDescriptors(Iterable<PackageDescriptor> packages) {
        for (PackageDescriptor packageDescriptor : packages) {
            LOGGER.debug("process package [{}] status[{}], action [{}]", packageDescriptor.getName()
                    , packageDescriptor.getResult(), packageDescriptor.getAction().getCommand());
            packageDescriptor.release();
            primaryInstaller.onPackageChanged(packageDescriptor);
        }
    }

    private void installScheduledPackage(Intent intent) {
        Optional<PackageDescriptor> optional = resolveDescriptor(intent);
        if (optional.isPresent()) {
            // Wrapping the single descriptor lets it follow the same release-and-notify path as
            // batch processing.
            List<PackageDescriptor> list = ImmutableList.of(optional.get());
            processDescriptors(list);
        } else {
            LOGGER.warn(MISSING_DESCRIPTOR_MESSAGE);
        }
    }

    private void installAllScheduledPackages() {
        // The store's ordering is kept, since processDescriptors walks the list as given.
        List<PackageDescriptor> pendingScheduledPackages = descriptorStore.findDeferredOrdered();
        LOGGER.debug("process onSchedule [{}], pendingScheduledPackages = {}", pendingScheduledPackages.size(),
                pendingScheduledPackages);

        processDescriptors(pendingScheduledPackages);
    }

    private void installPackage(Intent intent) {
        Optional<PackageDescriptor> optional = resolveDescriptor(intent);
        if (optional.isPresent()) {
            PackageDescriptor packageDescriptor = optional.get();
            packageDescriptor.setSilent(true);
            // Saving must precede findActionable so the new descriptor can appear in the
            // actionable list.
            descriptorStore.save(packageDescriptor);

            List<PackageDescriptor> pendingPackages = descriptorStore.findActionable();
            LOGGER.debug("pendingPackages = {} : {}", pendingPackages.size(), pendingPackages);
            // Every actionable descriptor in the store is processed, not only the one from this
            // intent, so earlier pending packages are dispatched too.
            processDescriptors(pendingPackages);
        } else {
            LOGGER.warn(MISSING_DESCRIPTOR_MESSAGE);
        }
    }

    private void manualInstallPackage(Intent intent) {
        Optional<PackageDescriptor> optional = resolveDescriptor(intent);
        if (optional.isPresent()) {
            // This path skips the store and both listeners.
            manualInstaller.processPackage(optional.get());
        } else {
            LOGGER.warn(MISSING_DESCRIPTOR_MESSAGE);
        }
    }

    private void uninstallPackage(Intent intent) {
        Optional<PackageDescriptor> optional = resolveDescriptor(intent);
        if (optional.isPresent()) {
            PackageDescriptor packageDescriptor = optional.get();
            // The descriptor is reset and saved before the secondary listener sees it.
            packageDescriptor.resetState();
            descriptorStore.save(packageDescriptor);
            secondaryInstaller.onPackageChanged(packageDescriptor);
        } else {
            LOGGER.warn(MISSING_DESCRIPTOR_MESSAGE);
        }
    }

    private void stopScheduledPackages(Intent intent) {
        Optional<PackageDescriptor> optional = resolveDescriptor(intent);
        if (optional.isPresent()) {
            PackageDescriptor packageDescriptor = optional.get();
            // Only deferred descriptors or those with a pending-install action are changed; any
            // other descriptor is left as is with no log entry.
            if (packageDescriptor.getResult() == PackageInstallStatus.DEFFERED ||
                    packageDescriptor.getAction() == PackageAction.PENDING_INSTALL) {
                packageDescriptor.setResult(PackageInstallStatus.UNKNOWN);
                packageDescriptor.setSilent(false);
                // update, not save, persists the change to the existing record.
                descriptorStore.update(packageDescriptor);
            }
        } else {
            LOGGER.warn(MISSING_DESCRIPTOR_MESSAGE);
        }
    }

    /**
     * The action is passed separately from the intent; a null action matches no constant and falls
     * to the unknown-intent warning.
     */
    public void handleAction(String action, Intent intent) {
        if (PackageIntentHandler.ACTION_INSTALL.equals(action)) {
            installPackage(intent);
        } else if (PackageIntentHandler.ACTION_UNINSTALL.equals(action)) {
            uninstallPackage(intent);
        } else if (PackageIntentHandler.ACTION_MANUAL_INSTALL.equals(action)) {
            manualInstallPackage(intent);
        } else if (PackageIntentHandler.ACTION_INSTALL_ALL_SCHEDULED_PACKAGES.equals(action)) {
            installAllScheduledPackages();
        } else if (PackageIntentHandler.ACTION_INSTALL_SCHEDULED_PACKAGE.equals(action)) {
            installScheduledPackage(intent);
        } else if (PackageIntentHandler.ACTION_CLEANUP_TEMPORARY_FILES.equals(action)) {
            final String targetFolder = intent.getStringExtra(EXTRA_PARAM);
            LOGGER.info("cleanup started for [{}]", targetFolder);
            // A null or empty folder is logged but nothing is deleted.
            if (!StringUtils.isEmpty(targetFolder)) {
                FileUtils2.deletePath(targetFolder);
            }
        } else if (PackageIntentHandler.ACTION_STOP_SCHEDULED_PACKAGES.equals(action)) {
            stopScheduledPackages(intent);
        } else {
            LOGGER.warn("received unknown intent {}", intent);
        }
    }

}
