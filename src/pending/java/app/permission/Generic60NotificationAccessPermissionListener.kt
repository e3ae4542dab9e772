/*
 * Watches the notification-access permission by polling. While watchers are registered, a
 * coroutine checks the injected "access_notification" handler every second and calls onOpChanged
 * whenever the granted state differs from the last one seen. startWatching and the startup
 * messages start polling, and stopWatching stops it once the last watcher is gone.
 */
package app.permission

import android.content.Context
import app.agent.QualifierAnnotation
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.permissions.AppOpsManagerWrapper
import app.permissions.ManagedPermissionType
import app.permissions.PermissionHandler
import app.permissions.PermissionHelper
import app.permissions.PermissionListener
import com.google.inject.Inject
import com.google.inject.name.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Monitors and manages changes for Access Notification permission.
 */
class Generic60NotificationAccessPermissionListener @Inject internal constructor(
    context: Context,
    @QualifierAnnotation agentBundleID: String,
    appOpsManagerWrapper: AppOpsManagerWrapper,
    @Named("access_notification") private val notificationAccessPermissionManager: PermissionHandler,
    private val appOpsChangeDsNotifier: PermissionHelper,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    appOpsPermissionsStorage: AppOpsPermissionStorage
) : PermissionControllerBase(context, agentBundleID, appOpsManagerWrapper, appOpsPermissionsStorage) {

    /**
     * Holds the single polling job. It is null until the first start, replaced on each start and
     * cancelled on stop.
     */
    var watchJob: Job? = null

    override fun startWatching(appOpsPermissionChangeWatcher: PermissionListener) {
        super.startWatching(appOpsPermissionChangeWatcher)
        logger.debug("Start watching for Access Notification Permission changes")
        startWatchingPermissionChanges()
    }

    override fun stopWatching(appOpsPermissionChangeWatcher: PermissionListener) {
        super.stopWatching(appOpsPermissionChangeWatcher)
        // Polling stops only when no watchers are left, so removing one of several watchers keeps
        // it running.
        if (!this.hasWatchers()) {
            logger.debug("Stop watching for Access Notification Permission changes")
            stopWatchingPermissionChanges()
        }
    }

    override fun isPermissionGranted(): Boolean {
        return notificationAccessPermissionManager.isGranted()
    }

    /**
     * Like requestPermission, this only prompts the user; enablePermission is the method that
     * calls grant().
     */
    override fun grantPermissionAccess() {
        notificationAccessPermissionManager.promptUser()
    }

    override fun getPermissionType(): ManagedPermissionType {
        return permissionType
    }

    override fun getOpType(): String {
        return OP_TYPE_KEY
    }

    override fun getPermissionManager(): PermissionHandler {
        return notificationAccessPermissionManager
    }

    override fun enablePermission() {
        notificationAccessPermissionManager.grant()
    }

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    )
    /**
     * Each of the three messages syncs the state. If watchers exist, polling restarts and grant()
     * is called.
     */
    override fun onStartupMessage(message: Message2) {
        syncPermissionState()
        if (hasWatchers()) {
            logger.debug("Register permission listener.")
            startWatchingPermissionChanges()
            enablePermission()
        } else {
            logger.debug("No need to register permission listener while no watchers are registered.")
        }
    }

    override fun notifyWatchersStarted() {
        appOpsChangeDsNotifier.onWatchersStarted()
    }

    override fun notifyWatchersStopped() {
        appOpsChangeDsNotifier.onWatchersStopped()
    }

    override fun startWatchingPermissionChanges() {
        // The old job is cancelled first, so starting twice (from startWatching and a startup
        // message, say) leaves only one loop polling.
        watchJob?.cancel()
        // Polls the permission state and reports every change
        watchJob = appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            // previous starts as null, so the first check always reports. For example, granted on
            // the first tick gives null != true, so onOpChanged fires once, and after that only
            // when the state flips.
            var previous: Boolean? = null
            // The loop ends only when the job is cancelled, which delay notices.
            while (true) {
                delay(getPollInterval())
                val current = isPermissionGranted()
                if (current != previous) {
                    previous = current
                    onOpChanged(getOpType(), getPermissionState())
                }
            }
        }
    }

    override fun requestPermission() {
        notificationAccessPermissionManager.promptUser()
    }

    override fun stopWatchingPermissionChanges() {
        // The cancelled job stays referenced, and a later start cancels it again with no effect.
        watchJob?.cancel()
    }

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(Generic60NotificationAccessPermissionListener::class.java)

        const val OP_TYPE_KEY = "access_notification_op_type"

        /**
         * 1000 ms, so the first check happens about one second after polling starts.
         */
        private val pollIntervalMillis: Long = 1000L

        private val permissionType = ManagedPermissionType.APP_ACCESS_NOTIFICATION

        fun getPollInterval(): Long {
            return pollIntervalMillis
        }
    }

}
