/*
 * Drives a screen that lists the configuration items being applied and shows each one's status
 * while a configuration task runs. Rows are read from the task's command summary into a list
 * guarded by `lock`, and the `TaskListener` callbacks fill in status, messages, timing and
 * failures, then refresh the attached view. A run starts on a background thread that sets
 * `isRetryInProgress` and restarts the task with a new listener. The flag is cleared when the
 * listener reports its pending action or when `resetState` runs. Message bus subscriptions and the
 * back and confirm actions tear the session down: disconnect, clear settings, empty the temp
 * directory and reset. View calls only take effect after `attachScreen`.
 */
package ui.applystatus

import app.accounts.ConnectionSettings
import app.agent2.CallController
import concurrency.SingleCoreExecutor
import app.control.MessageType
import app.enrollment4.ConfigurationItemType
import app.events2.EnrollmentEnvironment
import app.events2.FailureType
import app.events2.Progress
import app.events2.SessionListener
import app.events2.Task2
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.notification.NotificationData
import app.notification.NotificationPresenter
import app.storage2.PathProvider
import app.util2.FileUtils2
import com.google.common.base.Optional
import com.google.inject.Inject
import enrollment2.EnrollmentRetryHelper
import eventlog.EventLogger
import lifecycle.ScreenLifecycle
import strings.StringKey
import strings.StringRetriever
import net.quaritor.mobicontrol.appcontrol.command.CommandManager
import net.quaritor.mobicontrol.preconditions.Preconditions
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@Subscriber
abstract class KickoffPresenter @Inject constructor(
    val configurationManager: Task2,
    private val notificationMessageManager: NotificationPresenter,
    private val configMessage: Map<ConfigurationItemType?, StringKey?>,
    private val commandManager: CommandManager,
    private val eventJournal: EventLogger,
    private val hardwareManager: CallController,
    private val connectionSettings: ConnectionSettings,
    @param:SingleCoreExecutor private val executor: ScheduledExecutorService,
    private val messageBus: MessageBus,
    private val environment: PathProvider,
    private val stringRetriever: StringRetriever,
    private val enrollmentRetryHelper: EnrollmentRetryHelper
) : ScreenLifecycle {
    /**
     * These three are set only by `TaskListener.sendEvent`, before `isFailed` becomes true, so
     * `refreshAfterRetry` reads them only after they hold values.
     */
    lateinit var failureType: ConfigurationItemType
    lateinit var failureConfiguration: FailureType
    lateinit var failureMessage: String
    var kickoffScreen: ApplyView? = null
        private set
    var isFailed: Boolean = false
    /**
     * Read and written under `lock`; it stops `startRetryInternal` from restarting the task while
     * a run is still active.
     */
    open var isRetryInProgress: Boolean = false
    /**
     * Holds the key of the item most recently started or failed, and it is updated even when no
     * row matches that key.
     */
    var currentKey: String = ""
    /**
     * Live row list that `getItems` returns directly; it is emptied by `resetState` and refilled
     * on the next `getItems` call.
     */
    private val items: MutableList<ApplyEntry> = ArrayList<ApplyEntry>()
    protected val lock: Any = Any()

    // Each row holds the item key followed by its configuration type.
    private fun loadItems(): List<ApplyEntry> {
        // A row whose first two elements are not a `String` and a `ConfigurationItemType` throws
        // `ClassCastException`; every row starts as `IDLE`.
        return configurationManager.getCommandSummary().map {
            ApplyEntry(it[0] as String, it[1] as ConfigurationItemType, ApplyStatus.IDLE)
        }
    }

    private fun sendCancelEvent() {
        messageBus.send("net.quaritor.mobicontrol.EVENT_CANCEL")
    }

    private fun stopEnvironmentService() {
        // Only empties the directory returned by `getTmpDirectory`; nothing else is stopped here.
        FileUtils2.deleteContents(environment.getTmpDirectory())
    }

    private fun disconnectAndClear() {
        // The disconnect message is sent before the stored connection settings are cleared.
        messageBus.send(MessageType.DISCONNECT.asMessage())
        connectionSettings.clear()
    }

    /**
     * Each single-row change triggers its own adapter refresh, so a loop of updates refreshes once
     * per row.
     */
    private fun setItemMessage(item: ApplyEntry, message: String?) {
        item.setSubtitle(message)
        refreshAdapter()
    }

    private fun setItemStatus(item: ApplyEntry, status: ApplyStatus?) {
        item.setStatus(status)
        refreshAdapter()
    }

    fun findItem(key: String): ApplyEntry? {
        // `getItems` takes the same lock again, which works because JVM monitors are reentrant,
        // and it may load the rows first.
        return synchronized(lock) { getItems().find { it.name == key } }
    }

    /**
     * Loads the rows lazily on first use and again after resetState clears them; if the load
     * returns nothing, every call tries again. The live list is returned; findItem and
     * findErrorItem search it under the lock.
     */
    fun getItems(): MutableList<ApplyEntry> {
        synchronized(lock) {
            // An empty summary leaves the list empty, so every later call queries the task again.
            if (items.isEmpty()) {
                items.addAll(loadItems())
            }
            return items
        }
    }

    val isCompleted: Boolean
        get() = configurationManager.isCompleted

    fun onBackPressed() {
        ApplyLog.logger.debug("back button has been pressed")
        // A finished run is torn down and closed at once; an unfinished run is paused, and the
        // dialog decides, with `onPositiveClick` completing the cancel.
        if (isCompleted) {
            kickoffScreen?.restartScanning()
            disconnectAndClear()
            stopEnvironmentService()
            resetState()
            finish()
        } else {
            pauseTasks()
            ApplyLog.logger.debug("about to show dialog")
            kickoffScreen?.showConfirmCloseDialog()
        }
    }

    fun onPositiveClick() {
        ApplyLog.logger.debug("[KickoffScreen][onClick] Positive click")
        // Order: cancel event, disconnect, temp cleanup, reset, then the view goes back and
        // closes, and last the retry helper is told the retry is over.
        sendCancelEvent()
        disconnectAndClear()
        stopEnvironmentService()
        resetState()

        kickoffScreen?.goBack()
        kickoffScreen?.finish()
        enrollmentRetryHelper.finishRetry()
    }

    fun attachScreen(kickoffScreen: ApplyView) {
        this.kickoffScreen = kickoffScreen
    }

    fun sendLoginCancelled() {
        messageBus.send(Message2.create("net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION", "cancelled"))
    }

    fun sendLoginSuccess(user: String, password: String) {
        // The credentials travel as extras under `USER_KEY` and `PASSWORD_KEY` on a "success"
        // result of the login-dialog action.
        val message = Message2.create("net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION", "success")
        message.getExtras().putString(USER_KEY, user)
        message.getExtras().putString(PASSWORD_KEY, password)
        messageBus.send(message)
    }

    fun scheduleRetry() {
        // Runs one second later on the single-thread executor; `startHardwareRetry` calls
        // `release` on the call controller.
        executor.schedule(Runnable { this.startHardwareRetry() }, 1, TimeUnit.SECONDS)
    }

    fun scheduleFinish() {
        // Runs `stopHardwareRetry` one second later on the same executor, and that calls `pause`
        // on the call controller.
        executor.schedule(Runnable { this.stopHardwareRetry() }, 1, TimeUnit.SECONDS)
    }

    fun pauseTasks() {
        // Pauses both the task and the "install" command group; `resumeTasks` resumes the same
        // two.
        configurationManager.pause()
        commandManager.pause("install")
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.enrollment.RETRY_FAIL"))
    fun refreshAfterRetry() {
        ApplyLog.logger.debug("refreshUiAfterRetryFinished calls")
        if (isFailed) {
            val item = findItem(currentKey)
            if (item != null) {
                updateItemState(item, failureConfiguration, ApplyStatus.ERROR, failureMessage)
                eventJournal.logError(
                    String.format(
                        stringRetriever.getString(StringKey.EVENT_COMMAND_HAS_BEEN_APPLIED),
                        stringRetriever.getString(configMessage.get(failureType))
                    )
                )
                kickoffScreen?.onListChange()
            }
        }
    }

    fun cancelNotification() {
        notificationMessageManager.cancel(NOTIFICATION_ID)
    }

    /**
     * Clears the retry flag first, so a later run can start, then cancels and completes the task,
     * drops the rows so they reload, refreshes the view, cleans the install commands and removes
     * the notification.
     */
    open fun resetState() {
        ApplyLog.logger.debug("Call")
        synchronized(lock) {
            isRetryInProgress = false
        }
        configurationManager.cancel()
        configurationManager.complete()
        synchronized(lock) { items.clear() }
        refreshAdapter()
        commandManager.clean("install")
        cancelNotification()
    }

    fun resumeTasks() {
        configurationManager.resume()
        commandManager.resume("install")
    }

    fun retryIfNeeded() {
        ApplyLog.logger.debug("Call")
        synchronized(lock) {
            // `startRetryThread` only cancels the task, on a new thread, if the task has started;
            // the lock is held while that thread is launched, not during the cancel.
            if (isRetryInProgress) {
                startRetryThread()
            }
        }
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.AGENT_CERTIFICATE"))
    fun onCertificateMessage(message: Message2) {
        ApplyLog.logger.debug("{}", message)
        // Results other than "success" are ignored.
        if (message.isResult("success")) {
            retryIfNeeded()
        }
    }

    /**
     * Both lifecycle hooks do nothing here.
     */
    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun finish() {
        kickoffScreen?.finish()
    }

    fun postNotification(message: NotificationData) {
        notificationMessageManager.showWithAppName(message)
    }

    fun startConfiguration() {
        ApplyLog.logger.debug("Call")
        runRetry()
    }

    open fun runRetry() {
        // Each call starts a new thread, and `startRetryInternal`'s flag check means concurrent
        // calls restart the task at most once until the flag is cleared.
        thread { this.startRetryInternal() }
    }

    fun updateItemState(profile: ApplyEntry, failure: FailureType, status: ApplyStatus, message: String) {
        // The status is set before the result, and the view refreshes once both are set.
        profile.setStatus(status)
        profile.setResult(failure, message)
        refreshAdapter()
    }

    @Subscriptions(Subscription("net.sotimobicontrol.ui.AGENT_ACTIVE"))
    fun onActiveMessage() {
        resetState()
    }

    private fun startRetryInternal() {
        ApplyLog.logger.debug("Call")
        synchronized(lock) {
            if (!isRetryInProgress) {
                isRetryInProgress = true
                // `restart` runs while `lock` is held, so `findItem`, `getItems` and
                // `resetState`'s flag update wait until it returns; every restart gets a new
                // listener.
                configurationManager.restart(TaskListener())
            }
        }
    }

    fun stopHardwareRetry() {
        ApplyLog.logger.debug("Call")
        hardwareManager.pause()
    }

    fun startHardwareRetry() {
        ApplyLog.logger.debug("Call")
        hardwareManager.release()
    }

    fun startRetryThread() {
        Thread { stopIfStarted() }.start()
    }

    fun refreshAdapter() {
        ApplyLog.logger.debug("Call")
        kickoffScreen?.refreshAdapter()
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.agentWipe"))
    fun onWipe() {
        ApplyLog.logger.debug("clearing configurationManager")
        resetState()
        finish()
    }

    fun enableRetry(action: Runnable) {
        // `checkExpression` is asked to verify that a screen is attached; the safe call below does
        // nothing when no screen is attached.
        Preconditions.checkExpression(kickoffScreen != null)
        kickoffScreen?.enableRetryButton(action)
    }

    fun findErrorItem(): ApplyEntry? {
        // Returns the first row in list order whose status is `ERROR`, or null.
        return synchronized(lock) { getItems().find { applyEntry -> applyEntry.status == ApplyStatus.ERROR } }
    }

    private fun stopIfStarted() {
        if (configurationManager.isStarted) {
            configurationManager.cancel()
        }
    }

    inner class TaskListener() : SessionListener {
        /**
         * Handed out by `getStorage`; invoking it asks the attached screen for a login and
         * password and does nothing when no screen is attached.
         */
        private val requestCallback: EnrollmentEnvironment = EnrollmentEnvironment { kickoffScreen?.requestLoginAndPassword() }

        override fun sendEvent(key: String, type: ConfigurationItemType, failure: FailureType, message: String) {
            // The failure is stored before `isFailed` is set so `refreshAfterRetry` can replay it
            // later, even when no row matches the key.
            currentKey = key
            failureType = type
            failureConfiguration = failure
            failureMessage = message
            isFailed = true
            ApplyLog.logger.debug("onTaskFailed called. Setting error for key={}, type={}, failure={}, message='{}', isRetryInProgress={}", key, type, failure, message, enrollmentRetryHelper.isRetryActive)
            val item = findItem(key)
            if (item != null) {
                // While the retry helper reports an active retry, the row keeps showing `APPLYING`
                // instead of `ERROR`.
                val status = if (enrollmentRetryHelper.isRetryActive) ApplyStatus.APPLYING else ApplyStatus.ERROR
                updateItemState(item, failure, status, message)
                eventJournal.logError(
                    String.format(
                        stringRetriever.getString(StringKey.EVENT_COMMAND_HAS_BEEN_APPLIED),
                        stringRetriever.getString(configMessage.get(type))
                    )
                )
                kickoffScreen?.onListChange()
            }
        }

        override fun getStorage(): EnrollmentEnvironment {
            return requestCallback
        }

        override fun setPendingAction(failure: Optional<FailureType>) {
            ApplyLog.logger.debug("Start")
            synchronized(lock) {
                // The run has ended, so the flag is cleared and `runRetry` can restart the task.
                isRetryInProgress = false
            }
            kickoffScreen?.removeProgressDialog()
        }

        override fun startSession(key: String, type: ConfigurationItemType) {
            val item = findItem(key)
            if (item != null) {
                // The item's row is set back to `IDLE`.
                setItemStatus(item, ApplyStatus.IDLE)
            }
        }

        override fun stopSession(key: String, type: ConfigurationItemType) {
            ApplyLog.logger.debug("Setting complete for {}", type)
            val item = findItem(key)
            if (item != null) {
                // A completed item is marked `APPLIED` and logged as info with the same template
                // used for failures.
                setItemStatus(item, ApplyStatus.APPLIED)
                eventJournal.logInfo(
                    String.format(
                        stringRetriever.getString(StringKey.EVENT_COMMAND_HAS_BEEN_APPLIED),
                        stringRetriever.getString(configMessage.get(type))
                    )
                )
                kickoffScreen?.onListChange()
            }
        }

        override fun logMessage(key: String, type: ConfigurationItemType, message: String) {
            ApplyLog.logger.warn("Setting info for {}", type)
            val item = findItem(key)
            if (item != null) {
                setItemMessage(item, message)
                kickoffScreen?.onListChange()
            }
        }

        override fun notifyEvent(key: String, type: ConfigurationItemType) {
            ApplyLog.logger.debug("Setting start for type: {}, key: {}", type, key)
            val item = findItem(key)
            // `currentKey` is updated whether or not a row exists for the key.
            currentKey = key
            if (item != null) {
                setItemStatus(item, ApplyStatus.APPLYING)
                kickoffScreen?.onListChange()
            }
        }

        override fun clearAll() {
            refreshAdapter()
        }

        override fun updateProgress(key: String, type: ConfigurationItemType, progress: Progress) {
            val item = findItem(key)
            if (item != null) {
                setItemStatus(item, ApplyStatus.APPLYING)
                // `setItemStatus` has already refreshed once; a changed timing records it and
                // refreshes a second time.
                if (!item.matchesTiming(progress)) {
                    item.recordTiming(progress)
                    refreshAdapter()
                }
            }
        }

        override fun pause() {
            ApplyLog.logger.debug("Call")
        }

        override fun resume() {
            ApplyLog.logger.debug("Call")
            // Resuming shows the progress dialog, while `pause` above only logs.
            kickoffScreen?.showProgressDialog()
        }
    }

    companion object {
        /**
         * `cancelNotification` uses this id to remove the notification.
         */
        const val NOTIFICATION_ID: Int = 680740248
        private const val USER_KEY = "user"
        private const val PASSWORD_KEY = "password"
    }
}
