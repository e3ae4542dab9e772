/*
 * Turns message-bus notifications about a profile's package downloads and installs into local
 * broadcasts for the UI. startListening registers the instance for four bus destinations and marks
 * it active, and receive then routes each message. A package list resets the counters and the
 * nested DownloadDataHolder, file-block messages update per-file progress, and status updates
 * count installed and failed packages until their sum reaches the list size. At that point a
 * finished broadcast goes out and, if no other profile name is queued, the listener unregisters
 * and returns to idle. receive and startListening are synchronized on the instance, which guards
 * the shared counters, map and state.
 */
package net.quaritor.mobicontrol.ui.profiles;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;

import app.util2.BundleSerializer;

import com.google.inject.Inject;

import packager.PackageAction;
import packager.PackageDescriptor;
import packager.PackageDescriptorParcelable;
import packager.PackageInstallStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State machine that listens to package installation and provides UI with
 * progress feedback.
 */
public class ProfilePackageDownloadListener implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProfilePackageDownloadListener.class);

    /**
     * The three public actions built from this prefix are exactly the ones getIntentFilter
     * accepts, so UI receivers registered with that filter get the start, progress and finish
     * broadcasts.
     */
    private static final String INTENT_ACTION_PREFIX = "net.quaritor.mobicontrol.ProfilePackageDownloadListener";
    public static final String PACKAGE_DOWNLOAD_PROGRESS = INTENT_ACTION_PREFIX + ".PACKAGE_INSTALLATION_PROGRESS";
    public static final String PACKAGE_INSTALLATION_FINISHED = INTENT_ACTION_PREFIX + ".INSTALLATION_FINISHED";
    public static final String PACKAGE_INSTALLATION_STARTED = INTENT_ACTION_PREFIX + ".PACKAGE_INSTALLATION_STARTED";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin";

    /**
     * The same four destinations are passed to both register and unregister, so the subscription
     * is all-or-nothing; receive tests for each of them.
     */
    private static final String[] DESTINATIONS = {"net.quaritor.mobicontrol.block_transfered", "net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED", "net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED", "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED"};

    private enum ListenerState {
        STATE_IDLE, STATE_ACTIVE
    }

    private final DownloadDataHolder downloadDataHolder = new DownloadDataHolder();
    private final MessageBus messageBus;
    private final LocalBroadcastManager localBroadcastManager;

    /**
     * Keyed by package file name, which is the key that file-block messages carry; repopulated
     * from each non-empty package list.
     */
    private final Map<String, PackageDescriptorParcelable> packages;
    /**
     * installedPackages and failedPackages together count status updates since the last package
     * list; their sum is compared with the holder's totalPackages.
     */
    private int failedPackages;
    private int installedPackages;

    /**
     * Names of profiles whose startListening call came while already active; while it is non-empty
     * the listener stays registered after a finish.
     */
    private final Queue<String> profileInstallationList;
    private ListenerState state = ListenerState.STATE_IDLE;

    @Inject
    public ProfilePackageDownloadListener(final MessageBus messageBus, final LocalBroadcastManager localBroadcastManager) {
        this.messageBus = messageBus;
        this.localBroadcastManager = localBroadcastManager;
        this.failedPackages = 0;
        this.installedPackages = 0;
        this.profileInstallationList = new ConcurrentLinkedQueue<String>();
        this.packages = new HashMap<String, PackageDescriptorParcelable>();
    }

    /**
     * A null or empty list leaves the map, counters and holder untouched. Otherwise each
     * descriptor gets its 1-based position as flags, so three packages get 1, 2 and 3, and both
     * counters restart at zero.
     */
    private void fillDataHolder(final List<PackageDescriptorParcelable> packageList) {
        if (packageList != null && !packageList.isEmpty()) {
            packages.clear();
            int packageCounter = 1;
            for (final PackageDescriptorParcelable descriptor : packageList) {
                descriptor.setFlags(packageCounter++);
                packages.put(descriptor.getFileName(), descriptor);
            }

            failedPackages = 0;
            installedPackages = 0;
            downloadDataHolder.fill(packageList);
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(PACKAGE_INSTALLATION_STARTED);
        intentFilter.addAction(PACKAGE_DOWNLOAD_PROGRESS);
        intentFilter.addAction(PACKAGE_INSTALLATION_FINISHED);
        return intentFilter;

    }

    /**
     * Returns the first descriptor in the map's iteration order that is compatible with the given
     * package, or null when none matches, which makes the status update get dropped.
     */
    private PackageDescriptorParcelable getPackageDownloadDescriptor(final PackageDescriptor packageDescriptor) {
        PackageDescriptorParcelable downloadDescriptor = null;
        for (final PackageDescriptorParcelable pdp : packages.values()) {
            if (pdp.isCompatible(packageDescriptor)) {
                downloadDescriptor = pdp;
                break;
            }
        }
        return downloadDescriptor;
    }

    /**
     * Unregistering from all destinations means no further messages arrive until startListening
     * registers again.
     */
    private void goIdle() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // stop listening to package install messages
        messageBus.unregister(DESTINATIONS, this);
        state = ListenerState.STATE_IDLE;
        LOGGER.debug("end");
    }

    private void handleFileBlock(final Message2 message) {
        final MessageBundle messageBundle = message.getExtraData();
        final String fileName = messageBundle.getString("fileName");
        LOGGER.debug("fileName {}", fileName);

        // Blocks for files not in the current package list produce no broadcast.
        if (packages.containsKey(fileName)) {
            final long currentSize = messageBundle.getLong("current");
            final int blockSize = messageBundle.getInt("block_size");
            LOGGER.debug("currentSize={}", currentSize);
            // A broadcast goes out only when the holder reports a visible change, so a run of
            // small blocks within one progress step sends nothing.
            if (downloadDataHolder.update(fileName, currentSize, blockSize, packages)) {
                reportPackageDownloadProgress();
            }
        } else {
            LOGGER.debug("ignoring file block notification");
        }
    }

    private void handlePackageInstallationStarted(final Message2 message) {
        final MessageBundle messageBundle = message.getExtraData();
        LOGGER.debug("begin. ExtraData = {}", messageBundle);

        // Only messages naming a package are forwarded; the broadcast carries the bus extras plus
        // the holder's current package number, total and progress.
        if (messageBundle.getString("Package") != null) {
            final Intent intent = new Intent(PACKAGE_INSTALLATION_STARTED);
            intent.putExtras(BundleSerializer.toBundle(messageBundle));
            intent.putExtras(downloadDataHolder.serialize());
            localBroadcastManager.sendBroadcast(intent);
        }
        LOGGER.debug("end");
    }

    private void handlePackageList(final Message2 message) {
        @SuppressWarnings("unchecked")
        final ArrayList<PackageDescriptorParcelable> downloadPackageList = (ArrayList<PackageDescriptorParcelable>) message
                .getExtraData().getObject("Packages");
        LOGGER.debug("{}", downloadPackageList);

        // A new list discards queued profile names. An empty list ends the session at once, since
        // no status update could ever complete it.
        profileInstallationList.clear();
        if (downloadPackageList.isEmpty()) {
            goIdle();
        } else {
            fillDataHolder(downloadPackageList);
        }
    }

    private void handlePackageStatusUpdated(final Message2 message) {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        final PackageDescriptor descriptor = (PackageDescriptor) message
                .getExtraData().getObject("descriptor");
        final PackageAction action = descriptor.getAction();
        LOGGER.debug("descriptor {}", descriptor);
        // Pending uninstalls are not part of the install run and change no counter.
        if (PackageAction.PENDING_UNINSTALL != action) {
            final PackageDescriptorParcelable downloadDescriptor = getPackageDownloadDescriptor(descriptor);
            PackageInstallStatus status = descriptor.getResult();
            // A missing result is treated as INVALID_PACKAGE and then goes through the same
            // success test as any other status.
            if (status == null) {
                status = PackageInstallStatus.INVALID_PACKAGE;
            }

            LOGGER.debug("download descriptor {}. Status = {}. Action = {}", downloadDescriptor, status, action);

            if (downloadDescriptor == null) {
                LOGGER.warn("could not find download descriptor for {}", descriptor);
                return;
            }

            // Deferred installs count as installed. With totalPackages 3, two successes and one
            // failure give 2 + 1 = 3 and trigger the finished report on the third update.
            if (status.isSuccessful() || status == PackageInstallStatus.DEFFERED) {
                installedPackages++;
            } else {
                failedPackages++;
            }

            LOGGER.debug("total packages {}. package number = {}. installed = {}. failed = {}",
                    downloadDataHolder.totalPackages, downloadDataHolder.packageNumber, installedPackages, failedPackages );

            if (downloadDataHolder.totalPackages == (installedPackages + failedPackages)) {
                reportInstallationStatus();
            }
        }
    }

    /**
     * Sends the final installed and failed counts. The counters are not reset here; they restart
     * when the next package list arrives.
     */
    private void reportInstallationStatus() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        final Intent intent = new Intent(PACKAGE_INSTALLATION_FINISHED);
        intent.putExtra("failedPackages", failedPackages);
        intent.putExtra("installedPackages", installedPackages);
        localBroadcastManager.sendBroadcast(intent);
        LOGGER.debug("failedPackages = {}, installed packages = {}", failedPackages, installedPackages);
        // the listener is removed only when no other profile is waiting
        if (profileInstallationList.isEmpty()) {
            LOGGER.debug("queue is empty");
            goIdle();
        }
    }

    private void reportPackageDownloadProgress() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        final Intent intent = new Intent(PACKAGE_DOWNLOAD_PROGRESS);
        intent.putExtras(downloadDataHolder.serialize());
        localBroadcastManager.sendBroadcast(intent);
        LOGGER.debug("end");
    }

    /**
     * Runs under the instance lock, as startListening does, so a handler never interleaves with a
     * registration or state change.
     */
    @Override
    public synchronized void receive(final Message2 message) throws MessageDeliveryException {
        LOGGER.debug("{}", message);
        // Block notifications are handled only when they also match "apply"; other block messages
        // match none of the checks below and are ignored.
        if (message.matches("net.quaritor.mobicontrol.block_transfered", "apply")) {

            // we are downloading a package to the local side
            handleFileBlock(message);

        } else if (message.matchesDestination("net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED")) {

            // we received a list of packages, we can save it and wait for a
            // block command
            handlePackageList(message);

        } else if (message.matchesDestination("net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED")) {

            // package was installed, save the status and check if this was the
            // last one
            handlePackageStatusUpdated(message);

        } else if (message.matchesDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED")) {
            handlePackageInstallationStarted(message);
        }
    }

    /**
     * When idle, registers with the bus and becomes active; when already active, only queues the
     * profile name, leaving the running session's counters and package map alone.
     */
    public synchronized void startListening(final String profileName) {
        LOGGER.debug("begin. Profile name {}, State = {}", profileName, state);
        if (state == ListenerState.STATE_IDLE) {
            messageBus.register(DESTINATIONS, this);
            state = ListenerState.STATE_ACTIVE;
        } else {
            profileInstallationList.add(profileName);
        }
        LOGGER.debug("end. Queue = {}", profileInstallationList);
    }

    /**
     * Tracks progress for the package currently downloading, expressed in SIZE_DIVISOR steps
     * rather than bytes.
     */
    private static final class DownloadDataHolder {
        /**
         * serialize reports this as packageTotalSize, so the UI sees progress running from 0 to
         * 20.
         */
        private static final int SIZE_DIVISOR = 20;
        String packageFileName;
        String packageName;
        long packageDownloadedSize;
        int packageNumber;
        int totalPackages;
        long packageProgressStep;

        DownloadDataHolder() {
            init();
        }

        /**
         * A progress step and package total of 1 keep getPackageDownloadProgress from dividing by
         * zero before the first block arrives.
         */
        private void init() {
            packageFileName = "";
            packageName = "";
            packageDownloadedSize = 0;
            packageNumber = 1;
            totalPackages = 1;
            packageProgressStep = 1;
        }

        void fill(final Collection<PackageDescriptorParcelable> packageList) {
            init();
            totalPackages = packageList.size();
        }

        /**
         * Integer division: with a step of 50000 and 120000 bytes downloaded, this returns 2.
         */
        int getPackageDownloadProgress() {
            return (int) (packageDownloadedSize / packageProgressStep);
        }

        public Bundle serialize() {
            final Bundle result = new Bundle();
            result.putInt("packageNumber", packageNumber);
            result.putInt("totalPackages", totalPackages);
            result.putString("packageName", packageName);
            result.putInt("packageDownloadedSize", getPackageDownloadProgress());
            result.putInt("packageTotalSize", SIZE_DIVISOR);
            return result;
        }

        @Override
        public String toString() {
            return "DownloadDataHolder {" + packageNumber + ", " +
                    totalPackages + ", " + packageName + ", " +
                    packageDownloadedSize + ", " + packageProgressStep + ", " + getPackageDownloadProgress() + "}";
        }

        /**
         * Update download descriptor data.
         *
         * @param packageFileName Package file name what was is being downloaded
         * @param currentSize Current downloaded size what we received from server
         * @param blockSize Block size what we received from server
         * @param packages list of packages downloaded.
         * @return TRUE, if UI needs to be updated.
         */
        boolean update(final String packageFileName, final long currentSize, final int blockSize, final Map<String, PackageDescriptorParcelable> packages) {
            boolean updateUI = false;
            long currentPackageDownloadProgress = getPackageDownloadProgress();

            // A new file name switches package: number, name and step come from its descriptor,
            // and the UI is always updated. The step is the getTimestamp value divided by 20 but
            // never below one block, so max(1000000 / 20, 4096) = 50000.
            if (!packageFileName.equals(this.packageFileName)) {
                // The caller passes only file names already present in the map.
                final PackageDescriptorParcelable pdp = packages.get(packageFileName);
                this.packageNumber = pdp.getOrder();
                this.packageName = pdp.getName();
                this.packageFileName = packageFileName;
                packageProgressStep = Math.max(pdp.getTimestamp(blockSize)/ SIZE_DIVISOR, blockSize);
                updateUI = true;
            }

            // currentSize replaces the stored amount rather than adding to it.
            packageDownloadedSize = currentSize;
            // the UI is only updated when the reported progress step changes
            return updateUI || getPackageDownloadProgress() != currentPackageDownloadProgress;
        }
    }
}
