/*
 * Keeps eSIM add and remove requests as a JSON list in EsimStorage and runs them one at a time,
 * always working on the head of the list. onActivate and onRemove append to the list, updates from
 * eSimOperationsStateChangeListener change the head's state, and a timed re-check job watches a
 * STARTED head. All of these go through executeWithStorageLockAsync, which runs them one after
 * another under a mutex and holds them until onPostStartup marks storage ready.
 * processOngoingOperationInQueue moves the head along by its state, and once it is SUCCESS or
 * FAILURE it removes it, reports it through serverESimResultNotifier and moves on to the next
 * entry. ongoingJob is the one shared re-check job, and it is cancelled when the head leaves
 * STARTED.
 */
package net.quaritor.mobicontrol.esim

import app.catalog.provider.CatalogSource
import app.esim.EmbeddedSubscriptionsManager
import app.esim.ESimActionSink
import app.esim.ESimActivationCallback
import app.esim.ESimCommand
import app.esim.ESimNotifier
import app.esim.ESimOperationObserver
import app.esim.ESimOperationRecord
import app.esim.ESimOperationState
import app.esim.ESimProfileFactory
import app.esim.ESimResultHandler
import app.esim.EsimStatusListener
import app.esim.EsimStorage
import app.esim.copy
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.pending.PendingActionManager
import app.pending.PendingActionType
import app.util2.DateUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.quaritor.mobicontrol.preconditions.Preconditions
import util.isTrue
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import javax.inject.Inject
import javax.inject.Named

/**
 * AFW150 specific eSIM processor
 *
 * Processes all requests for eSIM operations (add eSIM, remove eSIM) and stores them in a local DB.
 * Defers requests processing so interrupts shouldn't impact processing.
 *
 * When processing an eSIM operation, it is considered in progress if the result is [ESimOperationState.STARTED].
 * Once it transitions to [ESimOperationState.SUCCESS] or [ESimOperationState.FAILURE], it is considered completed.
 */
@Suppress("TooManyFunctions", "LongParameterList")
@Subscriber
internal class Afw150ESimProcessor @Inject constructor(
    private val resultHandler: ESimResultHandler,
    private val eSimManager: ESimProfileFactory,
    private val eSimStorage: EsimStorage,
    private val embeddedSubscriptionsManager: EmbeddedSubscriptionsManager,
    @Named("default-esim-timeout") private val startedTimeoutMillis: Long,
    private val eSimOperationsStateChangeListener: ESimOperationObserver,
    private val eSimResolvableErrorUserActionHandler: ESimActivationCallback,
    private val eSimUserActionHandler: EsimStatusListener,
    private val pendingActionManager: PendingActionManager,
    private val serverESimResultNotifier: ESimNotifier,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
) : ESimActionSink {

    /**
     * Guards every load-modify-store cycle of the stored list. Without it, two coroutines could
     * each load the same list and the later store would silently drop the other's change.
     */
    private val storageMutex = Mutex()
    /**
     * Stays false until onPostStartup runs. Queued work suspends on this flag rather than touching
     * storage before then.
     */
    private val storageReady = MutableStateFlow(false)

    /**
     * Holds the single delayed re-check for a STARTED head, or null. It is volatile because
     * coroutines on different threads read and replace it.
     */
    @Volatile
    private var ongoingJob: Job? = null

    init {
        // Forwards every operation update from the observer flow into the locked queue. Collection
        // runs for the life of appScope.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            eSimOperationsStateChangeListener.profiles
                .onEach {
                    // Catches errors for each item, so one failing update is logged and collection
                    // goes on. The outer catch only handles errors thrown by the upstream flow
                    // itself, and those end the collection.
                    runCatching {
                        onESimOperationStateChanged(it)
                    }.onFailure { t -> LOG.error("Failed to process eSIM operation update", t) }
                }
                .catch { e -> LOG.error("Failed to process eSIM operation update", e) }
                .collect()
        }

        // Resumes whatever list is already in storage. Like every queued step, this waits until
        // storageReady is true.
        processOngoingOperationInQueue()
    }

    /**
     * Starts the requested eSIM command when [action] is [ESimOperationState.NEW]
     *
     * @param action eSIM operation request to process
     * @return [ESimOperationState.STARTED] or [ESimOperationState.FAILURE]
     */
    private fun processNewOperation(action: ESimOperationRecord): ESimOperationRecord {
        LOG.debug("Processing a new eSIM operation: {}", action)
        val activationCode = action.activationCode

        // Clears any leftover user prompts for this activation code before starting the command,
        // so stale pending actions don't outlive the new attempt.
        deletePendingActions(activationCode)

        return when (action.eSimCommand) {
            ESimCommand.ADD_ESIM -> {
                // validateAddOperation returns either a FAILURE copy or the unchanged record.
                // takeIf keeps only the failure, and anything else falls through to the download.
                // Example: switchAfterDownload = true on a profile that is already active gives
                // FAILURE "eSIM already enabled", and no download is started.
                validateAddOperation(action).takeIf { it.state == ESimOperationState.FAILURE }
                    ?: run {
                        // The download runs in the background and the record is marked STARTED at
                        // once. This coroutine never writes the stored list; the head only changes
                        // later, through onESimOperationStateChanged or the STARTED timeout check.
                        appScope.launch(dispatcherProvider.unavailableCatalog()) {
                            LOG.debug("Downloading eSIM with activation code: $activationCode")
                            // isTrue() is needed only for the type here, because
                            // validateAddOperation has already failed records whose
                            // switchAfterDownload is null.
                            val result = eSimManager.createProfile(activationCode, action.switchAfterDownload.isTrue())

                            resultHandler.handleResult(result, false)
                            LOG.debug("Downloading eSIM with activation code: $activationCode completed")
                        }

                        LOG.debug("eSIM operation: {} started", action)
                        // The start time stamped here is what hasTimedOut later measures against
                        // startedTimeoutMillis.
                        action.copy(state = ESimOperationState.STARTED, startedTimeMillis = DateUtils2.getCurrentMillis())
                    }
            }

            ESimCommand.REMOVE_ESIM -> {
                appScope.launch(dispatcherProvider.unavailableCatalog()) {
                    LOG.debug("Deleting eSIM with activation code: $activationCode")
                    eSimStorage.storeOngoingRemovalOperation(activationCode) // store before the actual remove
                    // The stored subscription id must also match a subscription currently listed
                    // by embeddedSubscriptionsManager. If either lookup misses, a failure result
                    // carrying SUBSCRIPTION_NOT_FOUND_ERROR is built instead, so handleResult is
                    // always called exactly once.
                    val result =
                        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
                            embeddedSubscriptionsManager.embeddedSubscriptions.firstOrNull { it.id == subscriptionId }?.let {
                                eSimManager.createProfileAtSlot(activationCode, it.id)
                            }
                        } ?: ESimOperationResult(
                            ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Failure(SUBSCRIPTION_NOT_FOUND_ERROR), false
                        )

                    resultHandler.handleResult(result, false)
                    LOG.debug("Deleting eSIM with activation code: $activationCode completed")
                }

                LOG.debug("eSIM operation: {} started", action)
                // Removal has no validation step, so it is marked STARTED whether or not the
                // profile is present. A missing profile shows up as the failure result above.
                action.copy(state = ESimOperationState.STARTED, startedTimeMillis = DateUtils2.getCurrentMillis())
            }
        }
    }

    /**
     * Processes only the head of the stored list. A completed result removes and reports it. A
     * changed but unfinished state is written back in place. An unchanged state ends the pass
     * without looking further.
     */
    private fun processOngoingOperationInQueue() {
        executeWithStorageLockAsync {
            val operations = loadOperations()

            if (operations.isEmpty()) {
                LOG.debug("No requested eSIM operations available to execute")
                return@executeWithStorageLockAsync
            }

            LOG.debug("Current eSIM operations in the storage: {}", operations)
            val ongoingOperation = operations.first()
            LOG.debug("Processing ongoing eSIM operation: {}", ongoingOperation)
            // processOperation may also cancel ongoingJob when the head is no longer STARTED.
            val updated = processOperation(ongoingOperation)

            val hasStateChanged = ongoingOperation.state != updated.state
            if (hasStateChanged) {
                LOG.debug("eSIM operation state changed: {} -> {}", ongoingOperation.state, updated.state)
            }

            if (updated.state == ESimOperationState.SUCCESS || updated.state == ESimOperationState.FAILURE) {
                // completed state, remove from the queue and proceed with others
                LOG.debug("eSIM operation {} completed, removing it from storage", updated)
                // drop(1) removes the head. If nothing remains, storeOperations clears the storage
                // entry instead of writing an empty list.
                storeOperations(operations.drop(1))
                serverESimResultNotifier.onProfileDeleted(ESimStateExtensionsKt.toOperationResult(updated))
                // Clears user prompts left over for the finished activation code, including
                // prompts raised while the head was waiting on the user.
                deletePendingActions(ongoingOperation.activationCode)
            } else {
                if (hasStateChanged) {
                    LOG.debug("Ongoing eSIM operation is in progress, storing the update: {}", updated)
                    // keep in the queue and wait for more updates
                    storeOperations(listOf(updated) + operations.drop(1))
                } else {
                    LOG.debug("State of eSIM operation wasn't changed, ignoring this update request...")
                    // Returning here stops the chain of recursive passes. Otherwise a head that
                    // stays e.g. STARTED with its re-check job active would be handed back to
                    // itself without end.
                    return@executeWithStorageLockAsync
                }
            }

            // Reloads from storage rather than reusing the local list. The recursive call only
            // launches a new coroutine, which waits on storageMutex until this one finishes.
            val currentOperations = loadOperations()
            LOG.debug("Current eSIM operations from storage after processing: {}", currentOperations)
            // Example: NEW becomes STARTED and is stored, so another pass runs; that pass
            // schedules the re-check, finds no change and stops. A head waiting for user action
            // stops the chain until an update arrives.
            if (currentOperations.isNotEmpty() && !ESimStateExtensionsKt.isWaitingForUserAction(updated.state)) {
                LOG.debug("Requesting execution of the next available eSIM operation")
                processOngoingOperationInQueue()
            }
        }
    }

    private fun processOperation(operation: ESimOperationRecord): ESimOperationRecord {
        // A live re-check job while the head is not STARTED belongs to an earlier STARTED period.
        // Cancelling it keeps it from firing against a head that has since moved on.
        if (ongoingJob?.isActive.isTrue() && operation.state != ESimOperationState.STARTED) {
            // cancel active update triggers job for stale operations
            LOG.debug("Got non-started state for ongoing eSIM operation, cancelling update for started operation")
            ongoingJob?.cancel()
            ongoingJob = null
        }

        return when (operation.state) {
            ESimOperationState.NEW -> processNewOperation(operation)
            ESimOperationState.STARTED -> processStartedOperation(operation)
            ESimOperationState.WAITING_USER_TO_RESOLVE_ESIM_ERROR -> processResolveErrorAwaitingUser(operation)
            ESimOperationState.WAITING_USER_TO_ENABLE_ESIM -> processEnableAwaitingUser(operation)
            ESimOperationState.WAITING_USER_TO_DELETE_ESIM -> processDeleteAwaitingUser(operation)
            // Completed records come back unchanged, and the caller removes them from the list.
            ESimOperationState.SUCCESS, ESimOperationState.FAILURE -> operation
        }
    }

    /**
     * Waits for a certain [startedTimeoutMillis] for an operation to transition.
     * Fails operation if it's considered to be timed out (see [hasTimedOut]).
     *
     * @param operation eSIM operation to execute that has [ESimOperationRecord.state] set to [ESimOperationState.STARTED]
     * @return updated [ESimOperationRecord] with [ESimOperationRecord.state] set to [ESimOperationState.FAILURE] if not initiated,
     * otherwise it isn't changed
     */
    private fun processStartedOperation(operation: ESimOperationRecord): ESimOperationRecord {
        val startedTime = operation.startedTimeMillis

        // STARTED without a start time can't be timed, so the record fails with INTERNAL_ERROR.
        if (startedTime == null) {
            // wasn't started properly, fail it
            LOG.error("Detected started time is unset in eSIM operation: {}. Failing operation", operation)
            return operation.copy(state = ESimOperationState.FAILURE, stateDetails = INTERNAL_ERROR)
        }

        // Example: started at 1000 with a 60000 ms timeout; at 61001 the gap is 60001, which is
        // over the limit, so the record fails and its re-check job is cancelled.
        if (hasTimedOut(startedTime, startedTimeoutMillis)) {
            ongoingJob?.cancel()
            ongoingJob = null
            LOG.debug(
                "The ongoing eSIM operation: {} timed out after {} ms, marking it as FAILED",
                operation,
                startedTimeoutMillis
            )
            return operation.copy(state = ESimOperationState.FAILURE, stateDetails = "Operation timed out")
        }

        // A running re-check job means tracking is already in place. Returning the record
        // unchanged makes the caller stop.
        if (ongoingJob?.isActive.isTrue()) {
            LOG.debug("Tracking of started eSIM operation: {} job already started", operation)
            return operation
        }

        // it's not processed at the moment, add/update job for it to process
        LOG.debug("Scheduling update check for started eSIM operation: {}...", operation)
        // Runs on appScope's own context, with no dispatcher given. Waiting 10 ms past the timeout
        // means that, unless an update arrives first, the next pass sees hasTimedOut (a strict >)
        // as true: started at t, re-checked at about t+timeout+10.
        ongoingJob = appScope.launch {
            delay(startedTimeoutMillis + 10)
            LOG.debug("Triggering another update after enough delay waiting state transitioned")
            processOngoingOperationInQueue()
        }

        return operation
    }

    private fun processDeleteAwaitingUser(operation: ESimOperationRecord): ESimOperationRecord {
        val activationCode = operation.activationCode
        // isInstalled is also false when no subscription id is stored, so an activation code the
        // device can't resolve is treated as already deleted and succeeds.
        if (!isInstalled(activationCode)) {
            LOG.debug("eSIM with activation code: {} is not installed (or deleted)", activationCode)
            deletePendingActions(activationCode)
            return operation.copy(state = ESimOperationState.SUCCESS)
        }

        // deletePendingActions removes every action with this id, whatever its type, so only the
        // new prompt raised by onActivated remains. The record keeps waiting.
        if (!hasPendingDeleteAction(activationCode)) { // pending action is missing, request it again
            LOG.warn("Delete eSIM with activation code: {} doesn't have a user pending action", activationCode)
            deletePendingActions(activationCode)
            eSimUserActionHandler.onActivated(activationCode)
        }

        return operation
    }

    private fun processEnableAwaitingUser(operation: ESimOperationRecord): ESimOperationRecord {
        val activationCode = operation.activationCode
        // Succeeds as soon as the stored subscription is active, whether or not the user acted on
        // a prompt.
        if (isActive(activationCode)) {
            // already activated, consider successful without waiting
            LOG.debug("eSIM with activation code: {} is already enabled", operation.activationCode)
            return operation.copy(state = ESimOperationState.SUCCESS)
        }

        // Only an ESIM_ENABLE action counts here. Other actions with this id are cleared before
        // onDeactivated is called, and the record stays waiting.
        if (!hasPendingEnableAction(activationCode)) { // pending action is missing, request it again
            LOG.warn("Enable eSIM with activation code: {} doesn't have a user pending action", activationCode)
            deletePendingActions(activationCode)
            eSimUserActionHandler.onDeactivated(activationCode)
        }

        return operation
    }

    private fun processResolveErrorAwaitingUser(operation: ESimOperationRecord): ESimOperationRecord {
        val activationCode = operation.activationCode

        when {
            // When installed: no switch requested means success, and an already active profile
            // means success. If it is inactive and has no resolve-error or enable action,
            // onDeactivated is called. If one of those actions is already pending, the record is
            // left unchanged.
            isInstalled(activationCode) -> {
                when {
                    !operation.switchAfterDownload.isTrue() -> {
                        // no switch required, mark it as success and proceed with processing others
                        LOG.debug("eSIM with activation code: {} is already installed", activationCode)
                        return operation.copy(state = ESimOperationState.SUCCESS)
                    }

                    isActive(activationCode) -> {
                        // switch requested and profile is already active, consider it successful
                        LOG.debug("eSIM with activation code: {} is already active", activationCode)
                        return operation.copy(state = ESimOperationState.SUCCESS)
                    }

                    !hasPendingResolveErrorAction(activationCode) && !hasPendingEnableAction(activationCode) -> {
                        // no pending action yet, request enabling from the user
                        LOG.warn("No pending action to enable eSIM with activation code: {} ", activationCode)
                        eSimUserActionHandler.onDeactivated(activationCode)
                    }
                }
            }

            // When not installed, a new resolve-error prompt is raised only if none is pending. In
            // both cases the record stays in its waiting state until the next pass or update.
            !hasPendingResolveErrorAction(activationCode) -> {
                LOG.warn("eSIM with activation code: {} is not installed and no pending action.", activationCode)
                eSimResolvableErrorUserActionHandler.onActivationResult(
                    activationCode,
                    operation.switchAfterDownload.isTrue()
                )
            }
        }

        return operation
    }

    /**
     * Called only from the ADD_ESIM branch of processNewOperation, so the first check guards
     * callers that might be added later.
     */
    private fun validateAddOperation(operation: ESimOperationRecord): ESimOperationRecord {
        if (operation.eSimCommand != ESimCommand.ADD_ESIM) {
            Preconditions.fail("Unexpected eSIM command: ${operation.eSimCommand}")
        }

        val switchAfterDownload = operation.switchAfterDownload
        if (switchAfterDownload == null) {
            LOG.error("Unexpected state for add eSIM operation, switchAfterDownload is not set")
            return operation.copy(state = ESimOperationState.FAILURE, stateDetails = INTERNAL_ERROR)
        }

        val activationCode = operation.activationCode
        // With a switch requested, an installed but inactive profile is allowed, so that it can be
        // switched to. Without a switch, any installed copy fails the add.
        if (switchAfterDownload) {
            if (isActive(activationCode)) {
                LOG.error("eSIM with activation code: {} is already active.", activationCode)
                return operation.copy(state = ESimOperationState.FAILURE, stateDetails = "eSIM already enabled")
            }
        } else {
            if (isInstalled(activationCode)) {
                LOG.error("eSIM with activation code: {} is already installed.", activationCode)
                return operation.copy(state = ESimOperationState.FAILURE, stateDetails = "eSIM already installed")
            }
        }

        return operation
    }

    /**
     * Setting the flag releases every coroutine suspended in storageReady.first inside
     * executeWithStorageLockAsync.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    fun onPostStartup() {
        LOG.debug("eSIM storage is ready")
        storageReady.value = true
    }

    @Throws(InterruptedException::class)
    @Subscriptions(Subscription("net.quaritor.mobicontrol.agentWipe"))
    fun onAgentWipe() {
        // Works outside the queue and outside storageMutex, straight from subscriptionMap.
        // runBlocking blocks the calling thread for up to startedTimeoutMillis per profile, so N
        // profiles can take up to N times the timeout.
        eSimStorage.subscriptionMap.forEach { (activationCode, subscriptionId) ->
            LOG.debug("Deleting eSIM with activation code on wipe: $activationCode")
            runBlocking {
                withTimeoutOrNull(startedTimeoutMillis) {
                    eSimStorage.storeOngoingRemovalOperation(activationCode)
                    // Passes true as the second argument to handleResult, while queued operations
                    // pass false.
                    resultHandler.handleResult(eSimManager.createProfileAtSlot(activationCode, subscriptionId), true)
                } ?: LOG.error("Failed to delete eSIM with activation code: {} in time", activationCode)

                // Runs whether the removal finished or timed out, so no removal record is left
                // behind for the next profile.
                eSimStorage.deleteOngoingRemovalOperation()
            }
        }
    }

    override fun onActivate(activationCode: String, switchAfterDownload: Boolean) {
        // Returns straight away. The record is appended and processed later in a coroutine, and
        // duplicate activation codes are not merged.
        addOperationToExecute(
            ESimOperationRecord(ESimOperationState.NEW, ESimCommand.ADD_ESIM, activationCode, switchAfterDownload, "", null, 1L)
        )
        LOG.debug("Download eSIM with activation code: $activationCode submitted for execution")
    }

    override fun onRemove(activationCode: String) {
        addOperationToExecute(
            ESimOperationRecord(ESimOperationState.NEW, ESimCommand.REMOVE_ESIM, activationCode, null, "", null, 1L)
        )
        LOG.debug("Delete eSIM with activation code: $activationCode submitted for execution")
    }

    private fun addOperationToExecute(operation: ESimOperationRecord) {
        // Appends to the tail under the lock. Processing starts only if the list was empty before;
        // otherwise the new entry waits until earlier entries complete and a recursive pass
        // reaches it.
        executeWithStorageLockAsync {
            val operations = loadOperations()
            val isQueueEmpty = operations.isEmpty()

            eSimStorage.storeRequestedOperations((operations + operation).encodeToString())

            if (isQueueEmpty) {
                LOG.debug("eSIM operation: {} submitted for immediate execution", operation)
                processOngoingOperationInQueue()
            } else {
                LOG.debug("eSIM operation: {} submitted for deferred execution", operation)
            }
        }
    }

    private fun deletePendingActions(activationCode: String) {
        // Checks actions of every type, then deletes by id in a single call.
        val hasActions = pendingActionManager.getAllActions2()
        if (hasActions.any { it.id == activationCode }) {
            pendingActionManager.deletePendingActionById(activationCode)
            LOG.debug("All pending actions for eSIM operation with activation code: {} were deleted", activationCode)
        } else {
            LOG.debug("No pending actions found for eSIM operation with activation code: {}", activationCode)
        }
    }

    /**
     * Launches asynchronous execution that loads operations that can't be executed at this moment unless [storageReady] is true.
     * Acquires a storage lock from [storageMutex] that guarantees it's executed in separate "thread" with no conflicts.
     *
     * @param action to execute when storage is ready
     */
    private fun executeWithStorageLockAsync(action: suspend () -> Unit) {
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            // The lock is taken before waiting for readiness. The first caller holds it while
            // storage isn't ready, and later callers queue on the mutex, which kotlinx grants in
            // first-come order.
            storageMutex.withLock {
                if (!storageReady.value) {
                    LOG.debug("Waiting until DB is initialized...")
                }

                storageReady.first { it }
                LOG.debug("eSIM storage is available")

                action()
            }
        }
    }

    /**
     * Searches for a position in [operations]
     *
     * @param operations list to search in
     * @param operationResult an operation with result to search for
     *
     * If [ESimOperationResult.activationCode] is set, it searches for an operation with same command and activationCode.
     * Otherwise, the first operation matches if it has the same ESIM command and is waiting for user.
     * @return position of the operation in the list or -1 if not found
     */
    private fun indexOfOperation(operations: List<ESimOperationRecord>, operationResult: ESimOperationResult): Int {
        // With an activation code, a match may sit at any position. Without one, only the head is
        // considered, and operations.first() relies on the caller having rejected an empty list.
        return operationResult.activationCodeValue?.let { activationCode ->
            operations.indexOfFirst {
                it.eSimCommand == operationResult.esimCommand && it.activationCode == activationCode
            }
        } ?: run {
            LOG.error("Got undefined value for activation code")

            val ongoingOperation = operations.first()
            // Example: the head is ADD_ESIM waiting for the user to enable it, and an ADD_ESIM
            // update arrives with no code; it matches at index 0. The return exits
            // indexOfOperation directly, because run is inline.
            if (ongoingOperation.eSimCommand == operationResult.esimCommand && ESimStateExtensionsKt.isWaitingForUserAction(ongoingOperation.state)) {
                LOG.warn("Considering that eSIM operation update belongs to ongoing operation")
                return 0
            }

            LOG.error("Couldn't find matching eSIM operation in the storage, ignoring the update.")
            return -1
        }
    }

    private fun onESimOperationStateChanged(operationResult: ESimOperationResult) {
        executeWithStorageLockAsync {
            val operations = loadOperations()
            if (operations.isEmpty()) {
                LOG.warn("No requested eSIM operations available in the storage, ignoring the update.")
                return@executeWithStorageLockAsync
            }

            LOG.debug("eSIM operation: {} changed. Current operations in DB: {}", operationResult, operations)
            val pos = indexOfOperation(operations, operationResult)
            if (pos == -1) {
                LOG.error("Could not find updated eSIM operation in the storage")
                return@executeWithStorageLockAsync
            }

            // Entries ahead of the matched one are treated as abandoned. Example: a match at
            // position 2 reports entries 0 and 1 as failed with INTERNAL_ERROR, removes them, and
            // leaves the matched entry at the head.
            if (pos > 0) {
                LOG.error("Unexpected position of the updated operation: {}", pos)
                for (index in 0 until pos) {
                    val operation = operations[index]
                    LOG.error("Marking eSIM operation: {} as FAILED due to unexpected position", operation)
                    serverESimResultNotifier.onProfileDeleted(
                        ESimOperationResult(
                            operation.eSimCommand,
                            operation.activationCode,
                            SubscriptionResult.Failure(INTERNAL_ERROR),
                            false
                        )
                    )
                }

                operations.toMutableList().run {
                    subList(0, pos).clear()
                    storeOperations(this)
                }
            }

            // Reloads after the possible trim, so first() is the matched entry. Its state and
            // details are taken from the update, with a missing failure reason stored as an empty
            // string.
            loadOperations().let { currentOperations ->
                val updated = currentOperations.first().copy(
                    state = operationResult.subscriptionState,
                    stateDetails = operationResult.failureReason ?: ""
                )

                storeOperations(listOf(updated) + currentOperations.drop(1))
            }

            LOG.debug("Current eSIM operations in the storage after the update: {}", loadOperations())
            // Launches a new pass that acts on the updated head after this block releases the
            // lock.
            processOngoingOperationInQueue()
        }
    }

    private fun storeOperations(operations: List<ESimOperationRecord>) {
        // An empty list clears the entry rather than storing "[]". loadOperations treats a missing
        // entry as an empty list, so both forms read the same.
        if (operations.isNotEmpty()) {
            LOG.debug("Storing eSIM operations: {}", operations)
            eSimStorage.storeRequestedOperations(operations.encodeToString())
        } else {
            LOG.debug("Trying to store empty eSIM operations list, clearing entry in storage instead.")
            eSimStorage.clearRequestedOperations()
        }
    }

    private fun List<ESimOperationRecord>.encodeToString(): String =
        Json.encodeToString(ListSerializer(ESimOperationRecord.Companion.serializer()), this)

    private fun loadOperations(): List<ESimOperationRecord> =
        eSimStorage.requestedOperations?.decodeToList() ?: emptyList()

    private fun String.decodeToList(): List<ESimOperationRecord> =
        Json.decodeFromString(ListSerializer(ESimOperationRecord.Companion.serializer()), this)

    /**
     * Needs both a stored subscription id and a matching subscription with isActiveFlag set. A
     * missing id counts as not active.
     */
    private fun isActive(activationCode: String): Boolean =
        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
            embeddedSubscriptionsManager.embeddedSubscriptions.any { it.id == subscriptionId && it.isActiveFlag }
        } ?: run {
            LOG.warn("Couldn't find subscription id for activation code: {}, considering not active", activationCode)
            false
        }

    private fun isInstalled(activationCode: String): Boolean =
        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
            embeddedSubscriptionsManager.embeddedSubscriptions.any { it.id == subscriptionId }
        } ?: run {
            LOG.warn("Couldn't find subscription id for activation code: {}, considering not installed", activationCode)
            false
        }

    private fun hasPendingDeleteAction(activationCode: String): Boolean =
        pendingActionManager.getActionsByType2(PendingActionType.ESIM_REMOVE).any { it.id == activationCode }

    private fun hasPendingEnableAction(activationCode: String): Boolean =
        pendingActionManager.getActionsByType2(PendingActionType.ESIM_ENABLE).any { it.id == activationCode }

    private fun hasPendingResolveErrorAction(activationCode: String): Boolean =
        pendingActionManager.getActionsByType2(PendingActionType.ESIM_RESOLVE_ERROR).any { it.id == activationCode }

    /**
     * Checks whether [startedTime] since the current moment is timed out, relatively to [timeoutMillis]
     */
    private fun hasTimedOut(startedTime: Long, timeoutMillis: Long) = (DateUtils2.getCurrentMillis() - startedTime) > timeoutMillis

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(Afw150ESimProcessor::class.java)

        /**
         * Used as the failure reason when a removal can't find its subscription, and
         * INTERNAL_ERROR as the state detail for records failed by internal checks.
         */
        const val SUBSCRIPTION_NOT_FOUND_ERROR = "Subscription ID not found"
        const val INTERNAL_ERROR = "Internal error"
    }
}
