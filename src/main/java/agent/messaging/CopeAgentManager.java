/*
 * Bridges the agent to a profile owner service. Calls that change state are first written to one
 * of several ObjectQueues and later drained into the service. Read calls go straight to the
 * service and fall back to null, empty or false when it is absent or a remote call fails. Until
 * setProfileOwnerService supplies a non-null service, runOnCopeThread parks work in pendingTasks.
 * On connect those tasks run, then the settings, script, javascript, message, certificate, state
 * and message-center queues are drained in that order. connectionLock guards the service reference
 * and the parked tasks, and each queue has its own lock, which is taken after connectionLock
 * whenever both are held here.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import packager.PackageDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.afw.cope.CopeClientAndServerCertificatesParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeSettingsParcelable;
import net.quaritor.mobicontrol.afw.cope.MessageEntryItemParcelable;
import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import app.settings.SettingsKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommException;

import device.snapshot.SnapshotException;

import afw.cope.CopeService;

import app.messagebus.Message2;

import eventlog.EventLogEntry;

import app.script.ShebangException;

import app.customdata.CustomData;

import app.prefs.CopeProfileOwnerService;

import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettingsImpl;

@Singleton
public class CopeAgentManager implements CopeService {
    private static final Logger logger = LoggerFactory.getLogger(CopeAgentManager.class);

    /**
     * Logged at info level when a call finds no service connected.
     */
    private static final String notConnectedMessage = "Not connected to Profile owner service";
    private static final String notProcessedSuffix = " is not processed";
    private static final String genericErrorMessage = "An error occurred";

    /**
     * Commands handed to runOnCopeThread while no service is held. Guarded by connectionLock and
     * emptied after they run in setProfileOwnerService. Being static, the list is shared by every
     * instance in the process.
     */
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Guards writes to profileOwnerService and all access to pendingTasks. runOnCopeThread holds
     * it while a command runs, so direct runs and a connect never interleave.
     */
    private static final Object connectionLock = new Object();
    /**
     * One lock per queue. Adding to a queue and draining it are serialized by that lock, so no
     * item is added while the drain loop is iterating and removing.
     */
    private static final Object scriptLock = new Object();
    private static final Object javascriptLock = new Object();
    private static final Object settingLock = new Object();
    private static final Object stateLock = new Object();
    private static final Object certificateLock = new Object();
    private static final Object messageCenterLock = new Object();
    private static final Object mirroredEventLock = new Object();
    private static final Object messageLock = new Object();

    private final ObjectQueue<String[]> scriptQueue;
    private final ObjectQueue<String> javascriptQueue;
    private final ConnectionSettings deviceInfo;
    private final ObjectQueue<CopeAgentStateParcelable> stateQueue;
    private final ObjectQueue<MessageEntryItemParcelable> messageCenterQueue;
    private final ObjectQueue<CopeEventMessageParcelable> mirroredEventQueue;
    private final ObjectQueue<CopeMessageParcelable> messageQueue;
    /**
     * Receives any queue whose own iteration or removal throws during a drain.
     */
    private final TapeQueueListener queueRecovery;

    /**
     * Providers for the two queues that are opened lazily on first use rather than injected
     * ready-made.
     */
    private final CopeSettingsQueueProvider settingsQueueProvider;
    private final ClientServerCertificateQueueProvider certificateQueueProvider;

    /**
     * Null until setProfileOwnerService supplies a service; that method also accepts null. Most
     * readers copy it to a local once before use.
     */
    private CopeProfileOwnerService profileOwnerService;
    private ObjectQueue<CopeClientAndServerCertificatesParcelable> certificateQueue;
    private ObjectQueue<CopeSettingsParcelable> settingsQueue;

    /**
     * Only stores dependencies. The settings and certificate queues are not opened until first
     * requested.
     */
    @Inject
    public CopeAgentManager(ObjectQueue<String[]> scriptQueue,
                            ObjectQueue<String> javascriptQueue,
                            ConnectionSettings deviceInfo,
                            CopeSettingsQueueProvider settingsQueueProvider,
                            ObjectQueue<CopeAgentStateParcelable> stateQueue,
                            ClientServerCertificateQueueProvider certificateQueueProvider,
                            ObjectQueue<MessageEntryItemParcelable> messageCenterQueue,
                            ObjectQueue<CopeEventMessageParcelable> mirroredEventQueue,
                            ObjectQueue<CopeMessageParcelable> messageQueue,
                            TapeQueueListener queueRecovery) {
        this.scriptQueue = scriptQueue;
        this.javascriptQueue = javascriptQueue;
        this.deviceInfo = deviceInfo;
        this.settingsQueueProvider = settingsQueueProvider;
        this.stateQueue = stateQueue;
        this.certificateQueueProvider = certificateQueueProvider;
        this.messageCenterQueue = messageCenterQueue;
        this.mirroredEventQueue = mirroredEventQueue;
        this.messageQueue = messageQueue;
        this.queueRecovery = queueRecovery;
    }

    /**
     * Synchronized on this, so two first callers cannot both invoke the provider and hold
     * different queue objects over the same file.
     */
    private synchronized ObjectQueue<CopeClientAndServerCertificatesParcelable> getCertificateQueue() {
        if (certificateQueue == null) {
            certificateQueue = certificateQueueProvider.get();
        }
        return certificateQueue;
    }

    /**
     * Same lazy, synchronized creation as getCertificateQueue, for the settings queue.
     */
    private synchronized ObjectQueue<CopeSettingsParcelable> getSettingsQueue() {
        if (settingsQueue == null) {
            settingsQueue = settingsQueueProvider.get();
        }
        return settingsQueue;
    }

    /**
     * Reached only through runOnCopeThread, which runs commands only once a service is held. It
     * sends the device id and the account request token URL as two settings, then calls reset on
     * the service. If either value is absent, nothing at all is sent. Any exception, remote or
     * not, is only logged.
     */
    private void createVelvaRixAccount() {
        try {
            Optional<String> deviceId = deviceInfo.getDeviceId();
            Optional<String> accountRequestTokenUrl = deviceInfo.getAccountRequestTokenUrl();

            if (deviceId.isPresent() && accountRequestTokenUrl.isPresent()) {
                profileOwnerService.applySettings(new CopeSettingsParcelable(ConnectionSettingsImpl.DEVICE_ID_KEY, deviceId.get()));
                profileOwnerService.applySettings(new CopeSettingsParcelable(ConnectionSettingsImpl.ACCOUNT_REQUEST_TOKEN_URL_KEY, accountRequestTokenUrl.get()));
                profileOwnerService.reset();
            }
        } catch (Exception e) {
            logger.error("Cannot create managed google play account inside agent", e);
        }
    }

    /**
     * Some drainers take the service captured when the drain was scheduled, while others read the
     * field. All of them run under connectionLock through runOnCopeThread.
     */
    private void processStateQueue(final CopeProfileOwnerService profileOwnerService) {
        synchronized (stateLock) {
            drainQueue(stateQueue, profileOwnerService::setAgentState,
                    (e, parcelableItem) -> logger.error("State item {}{}", parcelableItem, notProcessedSuffix, e));
        }
    }

    private void processCertificateQueue() {
        synchronized (certificateLock) {
            drainQueue(getCertificateQueue(), profileOwnerService::setCertificates,
                    (e, item) -> logger.error("Client Certificates item {}{}", item, notProcessedSuffix, e)
            );
        }
    }

    private void processJavascriptQueue(final CopeProfileOwnerService profileOwnerService) {
        synchronized (javascriptLock) {
            drainQueue(javascriptQueue, profileOwnerService::setProfileName,
                    (e, value) -> logger.error("Executing javascript item {}{}", value, notProcessedSuffix, e));
        }
    }

    private void processScriptQueue(final CopeProfileOwnerService profileOwnerService) {
        synchronized (scriptLock) {
            // Script items are String arrays. deepToString makes the log show their contents
            // rather than an array identity.
            drainQueue(scriptQueue, profileOwnerService::setHiddenPackages,
                    (e, scriptItem) -> logger.error("Executing legacy script item {}{}", Arrays.deepToString(scriptItem), notProcessedSuffix, e));
        }
    }

    private void processMessageCenterQueue() {
        synchronized (messageCenterLock) {
            drainQueue(messageCenterQueue, profileOwnerService::addMessageEntry,
                    (e, messageEntryItemParcelable) -> logger.error("Message center{}{}", messageEntryItemParcelable, notProcessedSuffix, e));
        }
    }

    private void processMessageQueue(final CopeProfileOwnerService profileOwnerService) {
        synchronized (messageLock) {
            drainQueue(messageQueue, profileOwnerService::sendMessage,
                    (e, message) -> logger.error("Message item is not processed", e));
        }
    }

    private void processMirroredEventQueue() {
        synchronized (mirroredEventLock) {
            drainQueue(mirroredEventQueue, profileOwnerService::handleEvent,
                    (e, copeEventMessageParcelable) -> logger.error("Mirrored event message is not processed", e));
        }
    }

    private void processSettingsQueue(final CopeProfileOwnerService profileOwnerService) {
        synchronized (settingLock) {
            drainQueue(getSettingsQueue(), profileOwnerService::applySettings,
                    (e, copeSettingsParcelable) -> logger.error("Setting item {}{}", copeSettingsParcelable, notProcessedSuffix, e));
        }
    }

    /**
     * Each schedule method logs and does nothing when the given or held service is null, leaving
     * items queued until the next connect drains them. Otherwise runOnCopeThread runs the drain at
     * once on the calling thread.
     */
    private void scheduleStateProcessing(final CopeProfileOwnerService profileOwnerService) {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(() -> processStateQueue(profileOwnerService));
        }
    }

    private void scheduleCertificateProcessing() {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(this::processCertificateQueue);
        }
    }

    private void scheduleJavascriptProcessing(final CopeProfileOwnerService profileOwnerService) {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(() -> processJavascriptQueue(profileOwnerService));
        }
    }

    private void scheduleScriptProcessing(final CopeProfileOwnerService profileOwnerService) {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(() -> processScriptQueue(profileOwnerService));
        }
    }

    private void scheduleMessageCenterProcessing() {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(this::processMessageCenterQueue);
        }
    }

    private void scheduleMessageProcessing(final CopeProfileOwnerService profileOwnerService) {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(() -> processMessageQueue(profileOwnerService));
        }
    }

    /**
     * There is no null check here. When no service is held, runOnCopeThread parks this drain in
     * pendingTasks, to be run on connect. setProfileOwnerService does not schedule this queue
     * itself, so parked or new events are the only paths that drain it.
     */
    private void scheduleMirroredEventProcessing() {
        runOnCopeThread(this::processMirroredEventQueue);
    }

    private void scheduleSettingsProcessing(final CopeProfileOwnerService profileOwnerService) {
        if (profileOwnerService == null) {
            logger.info(notConnectedMessage);
        } else {
            runOnCopeThread(() -> processSettingsQueue(profileOwnerService));
        }
    }

    /**
     * Empty queues are skipped without creating an iterator. Callback failures are handled inside
     * processQueue and never reach this catch. Only exceptions from the queue itself, such as next
     * or remove throwing, land here, and the queue is then handed to queueRecovery.
     */
    private <T> void drainQueue(ObjectQueue<T> queue, RemoteResultCallback<T> okCallback, ErrorResultCallback<T> errCallback) {
        if (queue.isEmpty()) {
            logger.debug("Nothing to process");
            return;
        }
        try {
            processQueue(queue.iterator(), okCallback, errCallback);
        } catch (Exception e) {
            logger.error("Error processing tape queue!", e);
            queueRecovery.handleQueue(queue);
        }
    }

    /**
     * Walks from the head, calling okCallback on each item and removing it only after success. On
     * the first failure it reports through errCallback and returns, leaving that item and all
     * later ones queued for the next drain. Example: with [a, b, c], if b's callback throws, a is
     * removed, b is logged, and b and c remain in order.
     */
    private static <T> void processQueue(Iterator<T> queueItems, RemoteResultCallback<T> okCallback,
                                         ErrorResultCallback<T> errCallback) throws IOException {
        while (queueItems.hasNext()) {
            T item = queueItems.next();
            try {
                okCallback.onSuccess(item);
            } catch (Exception e) {
                errCallback.onFailure(e, item);
                return;
            }
            // Removing only after the callback succeeds keeps a failed item at the head, so it is
            // retried rather than lost.
            queueItems.remove();
        }
    }

    /**
     * Package-private entry point for connection changes. Null clears the service, so later work
     * is parked again. A non-null service first runs every parked task in order, then drains the
     * queues. All of this happens under connectionLock, so other threads calling runOnCopeThread
     * wait until the drains finish.
     */
    void setProfileOwnerService(CopeProfileOwnerService profileOwnerService) {
        synchronized (connectionLock) {
            this.profileOwnerService = profileOwnerService;

            if (profileOwnerService != null) {
                // The field is already set at this point, so a parked task that itself calls
                // runOnCopeThread runs inline and does not modify this list during the loop. The
                // list is cleared only after the loop. If a task throws, the whole list stays,
                // including the tasks that already ran.
                for (Runnable copeRunnable : pendingTasks) {
                    copeRunnable.run();
                }
                pendingTasks.clear();

                // Each schedule call drains its queue immediately on this thread, because the
                // service is now held.
                scheduleSettingsProcessing(profileOwnerService);
                scheduleScriptProcessing(profileOwnerService);
                scheduleJavascriptProcessing(profileOwnerService);
                scheduleMessageProcessing(profileOwnerService);
                scheduleCertificateProcessing();
                scheduleStateProcessing(profileOwnerService);
                scheduleMessageCenterProcessing();
            }
        }
    }

    /**
     * True while a profile owner service is held.
     */
    public boolean isConnected() {
        return profileOwnerService != null;
    }

    @Override
    public boolean isAppAllowed(String panelId, AndroidWorkAccountType workAccountType) {
        // The field is copied once, so a disconnect between the null check and the remote call
        // cannot cause a NullPointerException. The same pattern recurs in the read methods below.
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
            return false;
        }

        try {
            // The account type is sent as its int form. Any exception, remote or not, yields
            // false.
            return service.hasPermission(panelId, workAccountType.toInt());
        } catch (Exception e) {
            logger.error("Cannot reset enterprise account inside agent", e);
        }

        return false;
    }

    @Override
    public String getEnrollmentId() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
            return null;
        }

        try {
            // Only RemoteException is caught here. Other runtime exceptions from the service
            // propagate to the caller.
            return service.getEnrollmentId();
        } catch (RemoteException e) {
            logger.error("Failed to get Azure user ID from inside agent", e);
        }
        return null;
    }

    @Override
    public String getDeviceGuid() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
            return null;
        }

        try {
            return service.getAgentId();
        } catch (RemoteException e) {
            logger.error("Failed to get Azure device ID from inside agent", e);
        }
        return null;
    }

    @Override
    public List<PackageDescriptor> getInstalledPackages() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
            return Collections.emptyList();
        }

        try {
            // The double cast through a raw List reinterprets the returned list without copying or
            // checking it. An element of another type fails only when it is read as a
            // PackageDescriptor.
            return (List<PackageDescriptor>) (List) service.getPackageDescriptors();
        } catch (RemoteException e) {
            logger.error("Failed to get list of installed packages from inside agent", e);
        }
        return Collections.emptyList();
    }

    /**
     * Enqueues the id on javascriptQueue, whose drain passes each entry to setProfileName. The
     * add's lock is released before scheduling. Scheduling takes connectionLock and then this same
     * lock, and holding it across would reverse the order setProfileOwnerService uses. Any
     * exception from the add or the scheduling is rethrown as ShebangException.
     */
    @Override
    public void removeApplication(String applicationOrMitaNoPackageId) throws ShebangException {
        try {
            synchronized (javascriptLock) {
                javascriptQueue.add(applicationOrMitaNoPackageId);
            }
            scheduleJavascriptProcessing(profileOwnerService);
        } catch (Exception e) {
            throw new ShebangException("Failed to add javascript script to queue. ", e);
        }
    }

    @Override
    public List<CustomData> getAppList() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
            return Collections.emptyList();
        }

        try {
            return (List<CustomData>) (List) service.getCustomDataList();
        } catch (RemoteException e) {
            logger.error("Failed to get list of custom data from inside agent", e);
        }
        return Collections.emptyList();
    }

    /**
     * The id goes straight to setPolicyVersion, not through a queue. A call made while
     * disconnected is therefore logged and has no later effect.
     */
    @Override
    public void setActiveProfileId(int enterpriseId) {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                service.setPolicyVersion(enterpriseId);
            } catch (RemoteException e) {
                logger.error("Failed to send keycode to inside agent", e);
            }
        }
    }

    @Override
    public CustomData findApp(String caption, String id) {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getCustomData(caption, id);
            } catch (RemoteException e) {
                logger.error("Failed to get custom data using Uri from inside agent", e);
            }
        }
        return null;
    }

    /**
     * Unlike most reads here, a missing service or a remote failure throws SnapshotException
     * instead of returning an empty list.
     */
    @Override
    public List<String> getAllowedPackages() throws SnapshotException {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            throw new SnapshotException("No profile owner service");
        }
        try {
            return service.getEnabledPackages();
        } catch (RemoteException e) {
            throw new SnapshotException(e);
        }
    }

    /**
     * Deferred through runOnCopeThread. When called before a connection, it runs during
     * setProfileOwnerService.
     */
    @Override
    public void reset() {
        runOnCopeThread(this::createVelvaRixAccount);
    }

    /**
     * Returns true only when the remote call completes. A missing service or any exception gives
     * false.
     */
    @Override
    public boolean setEnabled(boolean flag) {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                service.setWorkProfileEnabled(flag);
                return true;
            } catch (Exception e) {
                logger.error("Cannot request debug report from COPE Inside Agent", e);
            }
        }
        return false;
    }

    /**
     * Always returns true. A failed add is only logged, and a drain is scheduled either way, so
     * messages queued earlier still go out.
     */
    @Override
    public boolean canHandle(Message2 message2) {
        try {
            synchronized (messageLock) {
                messageQueue.add(new CopeMessageParcelable(message2));
            }
        } catch (Exception e) {
            logger.error("Message are not saved for the {}-{}", message2.getDestination(), message2.getAction());
            logger.error(genericErrorMessage, e);
        }
        scheduleMessageProcessing(profileOwnerService);
        return true;
    }

    @Override
    public List<String> getPackageNames() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getRestrictedApps();
            } catch (Exception e) {
                logger.error("Failed to get managed google play accounts from inside agent", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Only IOException from the add is caught. Scheduling still runs after a failed add, draining
     * whatever was queued before.
     */
    @Override
    public void applyPolicy(String[] encodedCertificates, String[] hashCodeCertificates, String prefix) {
        try {
            synchronized (certificateLock) {
                getCertificateQueue().add(new CopeClientAndServerCertificatesParcelable(encodedCertificates, hashCodeCertificates, prefix));
            }
        } catch (IOException e) {
            logger.error("Failed to import certificates", e);
        }
        scheduleCertificateProcessing();
    }

    @Override
    public boolean isCopeEnabled() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                boolean isOnline = service.isProvisioned();
                logger.debug("Profile owner is online: {}", isOnline);
                return isOnline;
            } catch (Exception e) {
                logger.error("Could not check if profile is online", e);
            }
        }
        return false;
    }

    /**
     * The whole array is stored as one queue item and handed to setHiddenPackages in one piece on
     * drain.
     */
    @Override
    public void installApps(String[] packageIds) throws ShebangException {
        try {
            synchronized (scriptLock) {
                scriptQueue.add(packageIds);
            }
            scheduleScriptProcessing(profileOwnerService);
        } catch (Exception e) {
            throw new ShebangException("Failed to add script command to queue", e);
        }
    }

    /**
     * Delegates to isSettingValid, which queues a settings item and returns true. Nothing is read
     * back from the service.
     */
    @Override
    public boolean hasPermission(String property, String permission) {
        return isSettingValid(property, permission, null);
    }

    /**
     * Throws when the service is disconnected, rejects the payload or the remote call fails.
     */
    @Override
    public void installPackage(byte[] payload) throws CommException {

        try {
            CopeProfileOwnerService service = profileOwnerService;
            if (service == null || !service.verifySignature(payload)) {
                throw new CommException("PO agent failed to process message");
            }
        } catch (RemoteException e) {
            throw new CommException(e);
        }
    }

    /**
     * Queues the key's name and group as a settings item through isSettingValid. The result is
     * always true.
     */
    @Override
    public boolean removeSetting(SettingsKey settingsKey) {
        return isSettingValid(settingsKey.getName(), settingsKey.getGroup(), null);
    }

    /**
     * Each call queues one state item holding all five arguments, which setAgentState receives on
     * drain.
     */
    @Override
    public void applyRestrictions(boolean status, String[] items, String prefix, String suffix, String data) {
        try {
            synchronized (stateLock) {
                stateQueue.add(new CopeAgentStateParcelable(status, items, prefix, suffix, data));
            }
        } catch (Exception e) {
            logger.error("Could not set predefined state", e);
        }
        scheduleStateProcessing(profileOwnerService);
    }

    /**
     * No separate thread is used. With a service held, the command runs inline on the caller's
     * thread while connectionLock is held; otherwise it is appended to pendingTasks. A long
     * command therefore blocks other runOnCopeThread callers and any connect or disconnect.
     */
    @Override
    public void runOnCopeThread(Runnable command) {
        synchronized (connectionLock) {
            if (profileOwnerService == null) {
                logger.info("Profile Owner service is not yet connected; register task for later");
                pendingTasks.add(command);
            } else {
                command.run();
            }
        }
    }

    /**
     * A missing service gives an empty list, but a remote failure throws SnapshotException.
     */
    @Override
    public List<String> getLabels() throws SnapshotException {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getRequiredPackages();
            } catch (RemoteException e) {
                throw new SnapshotException("Could not retrieve installed snap applications", e);
            }
        }
        return Collections.emptyList();
    }


    /**
     * Same flow as isSettingValid, but the settings item is built from the SettingsKey itself.
     * Always returns true.
     */
    @Override
    public boolean putSetting(SettingsKey settingsKey, String value) {
        try {
            synchronized (settingLock) {
                getSettingsQueue().add(new CopeSettingsParcelable(settingsKey, value));
            }
        } catch (Exception e) {
            logger.error("Settings are not saved for the {}-{}-{}", settingsKey.getName(), settingsKey.getGroup(), value);
            logger.error(genericErrorMessage, e);
        }
        scheduleSettingsProcessing(profileOwnerService);
        return true;
    }

    @Override
    public List<String> getCertificates() throws SnapshotException {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getWhitelist();
            } catch (RemoteException e) {
                throw new SnapshotException("Could not retrieve installed applications", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Only IOException from the add is caught. The drain is scheduled regardless and runs only
     * while a service is held.
     */
    @Override
    public void showMessage(final MessageEntryItem item) {
        try {
            synchronized (messageCenterLock) {
                messageCenterQueue.add(new MessageEntryItemParcelable(item));
            }
        } catch (IOException e) {
            logger.error("Failed to add a message center item", e);
        }
        scheduleMessageCenterProcessing();
    }

    /**
     * Returns false only when logging, building, adding or scheduling throws. Unlike the other
     * enqueue methods, scheduling sits inside the try.
     */
    @Override
    public boolean matchesCondition(final EventLogEntry eventLogEntry) {
        try {
            logger.info("Mirror event message: {}", eventLogEntry.toString());
            synchronized (mirroredEventLock) {
                mirroredEventQueue.add(new CopeEventMessageParcelable(eventLogEntry));
            }
            scheduleMirroredEventProcessing();
            return true;
        } catch (Exception e) {
            logger.error("Mirrored event message is not saved: {}", eventLogEntry.toString());
            logger.error(genericErrorMessage, e);
            return false;
        }
    }

    @Override
    public boolean resetSettings(String value) {
        return isSettingValid(value, null, null);
    }

    /**
     * Performs no check. It queues a three-part settings item, logs any failure to do so,
     * schedules a drain and returns true.
     */
    @Override
    public boolean isSettingValid(String property, String value, String target) {
        try {
            synchronized (settingLock) {
                getSettingsQueue().add(new CopeSettingsParcelable(property, value, target));
            }
        } catch (Exception e) {
            logger.error("Settings are not saved for the {}-{}-{}", property, value, target);
            logger.error(genericErrorMessage, e);
        }
        scheduleSettingsProcessing(profileOwnerService);
        return true;
    }

    @Override
    public String getProfileName() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getProfileName();
            } catch (RemoteException e) {
                logger.error("Failed to get Azure tenant ID from inside agent", e);
            }
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when disconnected or when the remote call fails.
     * getPackageName behaves the same way.
     */
    @Override
    public String getVersion() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getVersion();
            } catch (RemoteException e) {
                logger.error("Failed to get Exchange ID from inside agent", e);
            }
        }
        return "";
    }

    @Override
    public List<CustomData> getAppStates() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
            return Collections.emptyList();
        }

        try {
            return (List<CustomData>) (List) service.getCustomDataEntries();
        } catch (RemoteException e) {
            logger.error("Failed to get list of custom data from inside agent", e);
        }
        return Collections.emptyList();
    }

    @Override
    public String getPackageName() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                return service.getDeviceIdentifier();
            } catch (Exception e) {
                logger.error("Failed to retrieve GSF Android ID from profile owner", e);
            }
        }
        return "";
    }

    /**
     * clearState is called directly, with no queueing. A call made while disconnected is only
     * logged.
     */
    @Override
    public void disableCope() {
        CopeProfileOwnerService service = profileOwnerService;
        if (service == null) {
            logger.info(notConnectedMessage);
        } else {
            try {
                service.clearState();
            } catch (Exception e) {
                logger.error("Cannot reset enterprise account inside agent", e);
            }
        }
    }
}
