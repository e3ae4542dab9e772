/*
 * Wraps a remote CopeServiceContract behind the CopeAgent interface, so callers can issue device
 * owner requests whether or not the service is bound. setService installs or clears the
 * connection. Most methods read the volatile field once into a local, return false, null or absent
 * when it is null, and turn remote failures into logged defaults. setPasswordPolicy and startAgent
 * go through runWhenConnected instead, which queues the request in a static list until setService
 * receives a non-null service.
 */
package agent.messaging;

import android.content.Intent;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.inject.Singleton;

import app.messagebus.Message2;
import app.prefs.CopeServiceContract;
import app.util3.BooleanKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import policy.feature.FeatureReportDescriptor;

import net.quaritor.mobicontrol.afw.cope.CopeMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.FeatureReportDescriptorParcelable;
import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.cope.CopeAgent;

@Singleton
public final class DeviceOwnerServiceWrapper implements CopeAgent {
    /**
     * Logged by the methods that bail out early when no service is bound.
     */
    private static final String notConnectedMessage = "Not connected to Device owner service";

    public static final Companion Companion = new Companion();

    private static final Logger logger = LoggerFactory.getLogger(DeviceOwnerServiceWrapper.class);
    /**
     * Static, so queued tasks are shared by every instance of this class; it is only touched while
     * holding lock.
     */
    private static final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Makes setService and runWhenConnected mutually exclusive, so a task cannot be queued just
     * after the queue was drained for a service that is already set.
     */
    private static final Object lock = new Object();

    /**
     * Volatile so readers outside the lock see the latest binding. Methods copy it into a local so
     * that a concurrent clear cannot null a value they already checked.
     */
    private volatile CopeServiceContract deviceOwnerService;

    public DeviceOwnerServiceWrapper() {
    }

    /**
     * A non-null service runs the queued tasks on this thread, in queue order and while holding
     * the lock, then empties the queue. A null service only clears the field and leaves queued
     * tasks for the next connection.
     */
    public void setService(CopeServiceContract service) {
        synchronized (lock) {
            this.deviceOwnerService = service;
            if (service != null) {
                for (Runnable pendingTask : pendingTasks) {
                    pendingTask.run();
                }
                pendingTasks.clear();
            }
        }
    }

    /**
     * Calls syncApplications on the bound service, if any. Nothing is queued when unbound, and any
     * exception is logged and swallowed.
     */
    @Override
    public void stopAgent() {
        try {
            CopeServiceContract delegate = deviceOwnerService;
            if (delegate != null) {
                delegate.syncApplications();
            }
        } catch (Exception e) {
            logger.error("Exception generated while setting modify accounts restriction", e);
        }
    }

    /**
     * Deferred through runWhenConnected, so a policy set before the service connects is applied
     * when setService later receives one. The task re-reads the field because it may run after a
     * clear.
     */
    public void setPasswordPolicy(final PasswordPolicyParcelable passwordPolicy) {
        runWhenConnected(() -> {
            try {
                CopeServiceContract delegate = deviceOwnerService;
                if (delegate != null) {
                    delegate.applyPasswordPolicy(passwordPolicy);
                }
            } catch (Exception e) {
                logger.error("Failed to call setPasswordPolicy on deviceOwnerService", e);
            }
        });
    }

    /**
     * Sends immediately through runScripts. When unbound, the commands are dropped after a debug
     * log rather than queued.
     */
    @Override
    public void uninstallApps(String[] scriptCommand) {
        CopeServiceContract delegate = deviceOwnerService;
        if (delegate == null) {
            logger.debug(notConnectedMessage);
        } else {
            try {
                delegate.runScripts(scriptCommand);
            } catch (RemoteException e) {
                logger.debug("Failed to send script command to PO agent", e);
            }
        }
    }

    /**
     * Queued like setPasswordPolicy, so the handleProfileOwnerEvent request waits until a
     * connection exists.
     */
    @Override
    public void startAgent() {
        runWhenConnected(() -> {
            try {
                CopeServiceContract delegate = deviceOwnerService;
                if (delegate != null) {
                    delegate.handleProfileOwnerEvent();
                }
            } catch (Exception e) {
                logger.error("Could not request agent state", e);
            }
        });
    }

    /**
     * True only when a service is bound and its isReady answer passes BooleanKt.isTrue; no binding
     * or a RemoteException gives false.
     */
    @Override
    public boolean isCopeEnabled() {
        CopeServiceContract copeServiceContract = deviceOwnerService;
        boolean isOnline;

        if (copeServiceContract == null) {
            logger.debug(notConnectedMessage);
            return false;
        }

        try {
            isOnline = BooleanKt.isTrue(copeServiceContract.isReady());
            logger.debug("Device owner is online: {}", isOnline);
        } catch (RemoteException e) {
            logger.error("Could not check if device owner is online", e);
            return false;
        }

        return isOnline;
    }

    /**
     * Actually delivers the message, wrapped in a CopeMessageParcelable, and returns the remote
     * answer. Any exception gives false.
     */
    @Override
    public boolean isSupported(Message2 message) {
        CopeServiceContract copeServiceProvider = deviceOwnerService;
        if (copeServiceProvider == null) {
            logger.debug(notConnectedMessage);
            return false;
        }

        try {
            return BooleanKt.isTrue(copeServiceProvider.sendMessage(new CopeMessageParcelable(message)));
        } catch (Exception e) {
            logger.error("sending a message failed", e);
            return false;
        }

    }

    public void sendIntent(final Intent intent) {
        CopeServiceContract delegate = deviceOwnerService;
        if (delegate == null) {
            logger.error(notConnectedMessage);
        } else {
            try {
                delegate.sendBroadcast(intent);
            } catch (Exception e) {
                logger.error("Exception generated while sending the intent", e);
            }
        }
    }

    /**
     * Absent when unbound, when the call throws RemoteException, or when getConfigurationDetails
     * returns null.
     */
    @Override
    public Optional<String> getFirmwareVersion() {
        Optional<String> firmwareVersion;
        CopeServiceContract copeServiceProvider = deviceOwnerService;
        if (copeServiceProvider == null) {
            logger.debug(notConnectedMessage);
            firmwareVersion = Optional.absent();
        } else {
            try {
                firmwareVersion = Optional.fromNullable(copeServiceProvider.getConfigurationDetails());
            } catch (RemoteException e) {
                logger.debug("Failed to call getActiveMdmApiDetails() on deviceOwnerService. ", e);
                firmwareVersion = Optional.absent();
            }
        }
        return firmwareVersion;
    }

    /**
     * Sends all descriptors as one array, which is empty for an empty collection. Returns true
     * whenever no RemoteException is thrown; other exceptions propagate.
     */
    @Override
    public boolean applyAppFilter(final Collection<FeatureReportDescriptor> pendingReports) {
        if (deviceOwnerService == null) {
            logger.debug(notConnectedMessage);
            return false;
        }

        try {
            Collection<FeatureReportDescriptorParcelable> featureReports = new ArrayList<>(pendingReports.size());
            for (FeatureReportDescriptor fr : pendingReports) {
                featureReports.add(new FeatureReportDescriptorParcelable(fr));
            }

            FeatureReportDescriptorParcelable[] reportParcelable = featureReports.toArray(new FeatureReportDescriptorParcelable[0]);

            // Read again so that the send is skipped if the service was cleared during the
            // conversion.
            CopeServiceContract delegate = deviceOwnerService;
            if (delegate != null) {
                delegate.updateFeatureReports(reportParcelable);
            }
            return true;
        } catch (RemoteException e) {
            logger.error("Failed to send reports", e);
            return false;
        }
    }

    @Override
    public boolean installExistingPackage(final String packageName) {
        CopeServiceContract delegate = deviceOwnerService;
        if (delegate == null) {
            logger.debug(notConnectedMessage);
            return false;
        }
        try {
            return BooleanKt.isTrue(delegate.installExistingPackage(packageName));
        } catch (Exception e) {
            logger.error("Failed to install existing app", e);
            return false;
        }
    }

    @Override
    public boolean removePackage(final String packageName) {
        CopeServiceContract delegate = deviceOwnerService;
        if (delegate == null) {
            logger.debug(notConnectedMessage);
            return false;
        }
        try {
            return BooleanKt.isTrue(delegate.uninstallPackage(packageName));
        } catch (Exception e) {
            logger.error("Failed to uninstall package", e);
            return false;
        }
    }

    /**
     * When no service is bound, no call is made and null is handed to BooleanKt.isTrue. Only
     * RemoteException is caught, and it gives false.
     */
    @Override
    public boolean installSignedPackage(byte[] data) {
        try {
            CopeServiceContract delegate = deviceOwnerService;
            return BooleanKt.isTrue((delegate != null ? Boolean.valueOf(delegate.sendCustomData(data)) : null));
        } catch (RemoteException e) {
            logger.error("Failed to send Comm message", e);
            return false;
        }
    }

    /**
     * Forwards section, key and value to applySetting. Returns false when unbound or on any
     * exception.
     */
    @Override
    public boolean validateSignature(final String section, final String key, final String value) {
        CopeServiceContract delegate = deviceOwnerService;
        if (delegate == null) {
            logger.debug(notConnectedMessage);
            return false;
        }

        try {
            return BooleanKt.isTrue(delegate.applySetting(section, key, value));
        } catch (Exception e) {
            logger.error("Could not set storage value", e);
            return false;
        }
    }

    /**
     * Returns null when unbound or on RemoteException, so callers must null-check.
     */
    @Override
    public ParcelFileDescriptor openFileDescriptor(final String fileName) {
        CopeServiceContract delegate = deviceOwnerService;
        if (delegate == null) {
            logger.debug(notConnectedMessage);
            return null;
        }
        try {
            return delegate.openFileDescriptor(fileName);
        } catch (RemoteException e) {
            logger.error("Failed call", e);
            return null;
        }
    }

    /**
     * Under the lock, probes the bound service with isReady and ignores its answer, only to detect
     * a dead binder. A DeadObjectException clears the service; other RemoteExceptions are just
     * logged. The task is then queued if no service is set, or run now on the caller's thread.
     * Example: startAgent while unbound queues one task, and a later setService(s) runs it.
     */
    private void runWhenConnected(Runnable task) {
        synchronized (lock) {
            try {
                CopeServiceContract delegate = deviceOwnerService;
                if (delegate != null) {
                    delegate.isReady();
                }
            } catch (DeadObjectException e) {
                // The service is dead; clear it so it can be bound again
                setService(null);
            } catch (RemoteException e) {
                logger.error(e.getMessage());
            }
            // Re-read after the probe, because a dead binder may just have been cleared to null.
            if (deviceOwnerService == null) {
                // Delay task until service is connected
                logger.info("Profile Owner service is not yet connected; register task for later");
                // Nothing is merged, so two policy changes made while unbound are both replayed,
                // in order.
                pendingTasks.add(task);
            } else {
                task.run();
            }
        }
    }

    /**
     * Empty holder with a private constructor, so the static Companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
