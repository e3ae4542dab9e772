/*
 * Singleton package store that keeps package descriptors in the repository and drives the install
 * queue listener. An install starts from a file path: the path is expanded, a descriptor is built
 * from the file, an optional callback is registered under the descriptor id, and the queue is
 * told. saveDescriptor merges an incoming descriptor with the stored record of the same name and
 * branches on its action, while uninstall, stop and wipe requests look packages up by name and
 * clear their pending-install and queue state. Bus messages drive the startup, stop-installation
 * and wipe handlers.
 */
package packager;

import app.annotations.ParamMarker;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pcg.PackageCallback;
import app.schedule.InstallStorage;
import app.storage2.PathProvider;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Subscriber
public class PackageInstallManager implements PackageStore {
    /**
     * Markers put on debug lines at the start and end of the longer handlers.
     */
    public static final String BEGIN_MARKER = "- begin";
    public static final String END_MARKER = "- end";

    private static final Logger logger = LoggerFactory.getLogger(PackageInstallManager.class);
    private final InstallStatusListener installQueue;
    private final PackageDescriptorDao packageRepository;
    private final PathProvider pathResolver;
    private final InstallStorage pendingInstalls;

    private final MessageBus eventBus;
    private final PackageDescriptorFactory descriptionFactory;
    private final PackageCallbackRegistry callbackRegistry;

    @Inject
    public PackageInstallManager(InstallStatusListener installQueue, PackageDescriptorDao packageRepository,
                                 PathProvider pathResolver, InstallStorage pendingInstalls,
                                 MessageBus eventBus, PackageDescriptorFactory descriptionFactory, PackageCallbackRegistry callbackRegistry) {
        this.installQueue = installQueue;
        this.packageRepository = packageRepository;
        this.pathResolver = pathResolver;
        this.pendingInstalls = pendingInstalls;
        this.eventBus = eventBus;
        this.descriptionFactory = descriptionFactory;
        this.callbackRegistry = callbackRegistry;
    }

    /**
     * Hands the cache package path to the queue listener; called after startup and after a wipe.
     */
    private void refreshInstalled() {
        installQueue.notifyPackage(pathResolver.getCachePkgPath());
    }

    /**
     * True only when a stored descriptor exists and its size equals the new one by equals; a
     * missing record counts as a change.
     */
    private boolean matchesInstalled(PackageDescriptor desc, Optional<PackageDescriptor> installed) {
        return installed.isPresent() && installed
                .get()
                .getSize()
                .equals(desc.getSize());
    }

    private int installFromPath(String file, PackageCallback callback) {
        // Path tokens are expanded before the existence check, so the check applies to the real
        // file.
        File packageFile = new File(pathResolver.expandPathTokens(file));
        if (!packageFile.exists()) {
            logger.error("file [{}] does not exists", packageFile.getName());
            // A missing file returns -1 without building a descriptor or registering the callback.
            return -1;
        }

        PackageDescriptor descriptor = descriptionFactory.fromFile(packageFile);
        if (callback != null) {
            // Registered before the queue is notified, so the callback is already in the registry
            // under the descriptor id when the queue hears of the package.
            callbackRegistry.registerCallback(callback, descriptor);
        }
        installQueue.notifyInstalled(descriptor);

        return 0;
    }

    private void startPendingInstalls() {
        installQueue.notifyAllDone();
    }

    /**
     * Example: a stored size of 100 and a new size of 120, or no stored record, logs a reschedule
     * and calls notifyFailed; equal sizes do nothing.
     */
    private void rescheduleIfChanged(PackageDescriptor desc, Optional<PackageDescriptor> installed) {
        if (!matchesInstalled(desc, installed)) {
            logger.warn("Rescheduling package - packageDescription={}", desc);
            installQueue.notifyFailed(desc);
        }
    }

    private void removeFromQueue(PackageDescriptor descriptor) {
        installQueue.notifyScheduled(descriptor.getId());
    }

    @Override
    public int getStatus(String file) throws MobiControlException {
        // Runs the same path install as installPackage, with no callback.
        return installFromPath(file,null);
    }

    @Override
    public void registerCallback(PackageCallback callback) {
        // Removes the given callback from the registry; callbacks are added only by
        // installPackage.
        callbackRegistry.unregisterCallback(callback);
    }

    @Override
    public void saveDescriptor(@ParamMarker PackageDescriptor packageDescription) {
        logger.debug("{} - packageDescription: {}", BEGIN_MARKER, packageDescription);

        // The stored id and result are copied so the save below carries the existing record's
        // identity; with no stored record, installed stays false.
        Optional<PackageDescriptor> installedDescriptor = packageRepository.findByName(packageDescription.getName());
        boolean installed = false;
        if (installedDescriptor.isPresent()) {
            packageDescription.setId(installedDescriptor.get().getId());
            packageDescription.setResult(installedDescriptor.get().getResult());
            installed = installedDescriptor.get().isInstalled();
        }

        switch (packageDescription.getAction()) {
            case PENDING_INSTALL:
                // Pending installs are always saved as not silent, whatever the caller set.
                packageDescription.setSilent(false);
                packageRepository.save(packageDescription);
                break;
            case DOWNLOADED:
                packageRepository.save(packageDescription);
                // Saved first, then compared with the stored record read before the save.
                rescheduleIfChanged(packageDescription, installedDescriptor);
                break;
            case PENDING_UNINSTALL:
                // The enabled flag takes the stored record's installed state, which is false when
                // no record exists.
                packageDescription.setEnabled(installed);
                packageRepository.save(packageDescription);
                // The name lookup finds the record just saved, drops its pending-install entry and
                // calls notifyScheduled with its id; the returned code is not used.
                getPackageState(packageDescription.getName());
                break;
            default:
                // Any other action is logged and nothing is saved.
                logger.error("DEFAULT case, no case found");
                break;
        }

        logger.debug("{}{}", packageDescription, END_MARKER);
    }

    @Override
    public int installPackage(String file, PackageCallback callback) {
        return installFromPath(file, callback);
    }
    @Override
    public int uninstallPackage(String packageName) {
        logger.debug("- packageName: [{}]", packageName);

        // An unknown name returns -1 with no queue call and no message.
        Optional<PackageDescriptor> found = packageRepository.findByName(packageName);
        if (!found.isPresent()) {
            logger.error("Package [{}] doesn't exists", packageName);
            return -1;
        }

        // notifyCancelled gets the stored id, and the bus message then carries the name under the
        // key "Package".
        installQueue.notifyCancelled(found
                .get()
                .getId());

        MessageBundle bundle = new MessageBundle();
        bundle.putString("Package", packageName);
        eventBus.sendMessage(new Message2("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED", "", bundle));

        return 0;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        logger.debug(BEGIN_MARKER);

        // Pending work is announced to the queue before the cache path refresh.
        startPendingInstalls();
        refreshInstalled();

        logger.debug(END_MARKER);
    }

    @Override
    public int getPackageState(String packageName) {
        // Returns -1 for an unknown name; otherwise removes the pending-install entry keyed by the
        // installer's id, calls notifyScheduled with the descriptor id, and returns 0.
        Optional<PackageDescriptor> descriptor = packageRepository.findByName(packageName);
        if (!descriptor.isPresent()) {
            logger.error("package [{}] could not be found", packageName);
            return -1;
        }

        PackageDescriptor desc = descriptor.get();
        pendingInstalls.remove(desc
                .getInstaller()
                .getId());
        removeFromQueue(desc);

        return 0;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.STOP_PACKAGE_INSTALLATION")})
    public void onStopInstallation(Message2 message) {
        // The message value is the package name; an unknown name is logged at debug level and
        // ignored.
        String packageName = message.getValue();
        logger.debug("STOP_PACKAGE_INSTALLATION for package: [{}]", packageName);
        Optional<PackageDescriptor> descriptor = packageRepository.findByName(packageName);
        if (!descriptor.isPresent()) {
            logger.debug("package [{}] could not be found", packageName);
            return;
        }

        PackageDescriptor desc = descriptor.get();
        pendingInstalls.remove(desc
                .getInstaller()
                .getId());
        // Unlike getPackageState, this path calls notifyStarted once the pending entry is removed.
        installQueue.notifyStarted(desc.getId());
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public void onAgentWipe() {
        logger.debug(BEGIN_MARKER);
        List<PackageDescriptor> installed = packageRepository.findInstalled();
        logger.debug("- installed packages: {}", installed);
        // Each installed package goes through getPackageState; its result code is only logged, so
        // a -1 does not stop the loop.
        for (PackageDescriptor desc : installed) {
            int result = getPackageState(desc.getName());
            logger.debug("- package: [{}] uninstalled with code {}.", desc.getName(), result);
        }

        // The cache path refresh follows once all installed packages are handled.
        refreshInstalled();

        logger.debug(END_MARKER);
    }
}
