/*
 * Turns an AntivirusConfig into live monitoring. When application monitoring is on, it listens for
 * package-installed broadcasts on the MessageBus; when file monitoring is on, it watches the
 * downloads folder and listens for media mounts. Each event is filtered and handed to an
 * ActiveProtection from the provider, which queues the actual scan. configure tears down every
 * listener before registering anew, and a featureWipe message for "AntivirusProtection" tears them
 * down without re-registering.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd;

import android.content.Intent;
import android.os.FileObserver;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfig;
import net.quaritor.mobicontrol.shield.antivirus.ProtectionService;
import net.quaritor.mobicontrol.shield.antivirus.ProtectionServiceListener;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class BdProtectionService implements ProtectionService {
    private final PackageInstalledListener listener;
    private final PathProvider environment;
    /**
     * Last config passed to configure; while it is null, no listeners are registered.
     */
    private AntivirusConfig antivirusConfig;
    private final Provider<ActiveProtection> activeProtectionProvider;

    /**
     * Null when the downloads directory did not exist at construction; file monitoring then covers
     * only media mounts.
     */
    private DownloadObserver downloadObserver;
    private MediaMountListener mediaMountListener;
    private final MessageBus messageBus;

    @Inject
    public BdProtectionService(final Provider<ActiveProtection> activeProtectionProvider,
                               final PathProvider environment, final MessageBus messageBus) {
        this.activeProtectionProvider = activeProtectionProvider;
        this.environment = environment;
        this.messageBus = messageBus;

        // Existence is checked only once, here, so a downloads folder created later is not watched
        // by this instance.
        final File downloadDir = environment.getDownloadsDirectory();
        if (downloadDir.exists()) {
            downloadObserver = new DownloadObserver(downloadDir.getAbsolutePath());
        }

        listener = new PackageInstalledListener();
    }

    private void registerActiveProtectionListeners() {
        if (antivirusConfig != null) {
            if (antivirusConfig.isApplicationsMonitoringEnabled()) {
                messageBus.registerListener("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", listener);
            }
            if (antivirusConfig.isFilesMonitoringEnabled()) {
                startWatchingDownloadObserver();
                startWatchingMediaMountListener();
            }
        }
    }

    private void startWatchingDownloadObserver() {
        if (downloadObserver != null) {
            downloadObserver.startWatching();
        }
    }

    private void startWatchingMediaMountListener() {
        // A new receiver is created on each start, and stopWatchingMediaMountListener unregisters
        // the most recent one.
        mediaMountListener = new MediaMountListener();
        messageBus.registerListener("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED", mediaMountListener);
    }

    private void stopWatchingDownloadObserver() {
        if (downloadObserver != null) {
            downloadObserver.stopWatching();
        }
    }

    private void stopWatchingMediaMountListener() {
        if (mediaMountListener != null) {
            messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED", mediaMountListener);
        }
    }

    @Override
    public void configure(AntivirusConfig config) {
        this.antivirusConfig = config;
        // Everything is unregistered first, so a monitoring type that the new config turns off
        // stops receiving events.
        messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", listener);
        stopWatchingDownloadObserver();
        stopWatchingMediaMountListener();
        registerActiveProtectionListeners();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.featureWipe"))
    public void featureWipe(Message2 message) {
        if (message.matchesAction("AntivirusProtection")) {
            if (listener != null) {
                messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", listener);
            }
            stopWatchingDownloadObserver();
            stopWatchingMediaMountListener();
        }
    }
    @Override
    public void restart(ProtectionServiceListener protectionServiceListener) {
        ActiveProtection.setProtectionServiceListener(protectionServiceListener);
    }

    /**
     * Example of an app update: the system sends ADDED with EXTRA_REPLACING as well as REPLACED.
     * The ADDED broadcast is skipped and the REPLACED one scanned, so an update is scanned once,
     * and a fresh install (ADDED without the extra) is also scanned once.
     */
    void scanInstalledPackage(Message2 message) {
        Intent intent = (Intent)message.getExtras().getObject("broadcast_message");
        final ActiveProtection activeProtection = activeProtectionProvider.get();
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            activeProtection.scanInstalledPackage(intent);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !intent.getExtras().containsKey(Intent.EXTRA_REPLACING)) {
            activeProtection.scanInstalledPackage(intent);
        }
    }

    void scanMediaMount(Message2 message) {
        Intent intent = (Intent)message.getExtras().getObject("broadcast_message");
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            String dataString = intent.getDataString();
            if (dataString != null) {
                String sdcardRootPath = dataString.replace("file://", "");
                if (!sdcardRootPath.equals(environment.getSdcardRoot())) {
                    activeProtectionProvider.get().scanRemovableStorage(sdcardRootPath);
                }
            }
        }
    }

    private final class DownloadObserver extends FileObserver {
        private DownloadObserver(String downloadPath) {
            // Fires only when a file finishes being written or is moved into the folder, not on
            // every modification.
            super(downloadPath, CLOSE_WRITE | MOVED_TO);
        }

        @Override
        public void onEvent(int event, String path) {
            // The event path is relative to the watched folder, so it is joined to the downloads
            // directory; files already gone when the event is handled are ignored.
            File file = new File(environment.getDownloadsDirectory() + File.separator + path);
            if (file.exists()) {
                activeProtectionProvider.get().scanFileFromDownloads(file);
            }
        }
    }

    private class PackageInstalledListener implements MessageReceiver {
        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            scanInstalledPackage(message);
        }
    }

    private class MediaMountListener implements MessageReceiver {

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            scanMediaMount(message);
        }
    }
}
