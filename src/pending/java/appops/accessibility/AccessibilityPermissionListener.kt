/*
 * Watches the accessibility-service bind app-op for the generic plugin and reacts when its grant
 * changes. An accepted message schedules startWatching after a 5-second delay; startWatching
 * registers this listener, then either registers the accessibility observer if the permission is
 * already granted or requests the grant. Accessibility state changes are routed into onOpChanged.
 * When the permission is granted, onOpChanged enables notifications and clears pending actions;
 * otherwise it may re-request the permission, then reports revocation and status. The delayed
 * start is held in permissionJob, and unregistering cancels it.
 */
package appops.accessibility

import android.content.Context
import accessibility2.AccessibilityController
import accessibility2.AccessibilityStateListener
import app.agent.QualifierAnnotation
import app.catalog.provider.CatalogSource
import app.kickoff.EnrollmentStatus
import app.messagebus.Message2
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.permission.AppOpsPermissionStorage
import app.permission.PermissionControllerBase
import app.permissions.AppOpsManagerWrapper
import app.permissions.ManagedPermissionType
import app.permissions.PermissionHandler
import app.permissions.PermissionHelper
import app.permissions.PermissionListener
import app.util2.ValueLookup
import com.google.inject.Inject
import com.google.inject.name.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class AccessibilityPermissionListener @Inject constructor(
    context: Context,
    @QualifierAnnotation
    agentBundleId: String?,
    appOpsManagerWrapper: AppOpsManagerWrapper,
    @Named("accessibility_service")
    private val appOpsPermissionManager: PermissionHandler,
    private val appOpsChangeDsNotifier: PermissionHelper,
    private val deviceStorageProvider: ValueLookup,
    private val accessibilityServiceManager: AccessibilityController,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    appOpsPermissionsStorage: AppOpsPermissionStorage
) : PermissionControllerBase(context, agentBundleId, appOpsManagerWrapper, appOpsPermissionsStorage),
    PermissionListener,
    AccessibilityStateListener {

    /**
     * At most one delayed start is pending: each accepted message cancels and replaces it, and
     * unregisterListener cancels and clears it.
     */
    private var permissionJob: Job? = null

    private fun startWatching() {
        LOGGER.debug("Start watching for Accessibility Service Permission changes")
        registerListener()
        // When already granted, it goes straight to observing accessibility state; otherwise only
        // the grant request is made here, and no observer is registered.
        if (appOpsPermissionManager.isGranted()) {
            LOGGER.info("Generic plugin already have the required [{}] permission", ManagedPermissionType.APP_ACCESSIBILITY_SERVICE)
            accessibilityServiceManager.registerObserver()
        } else {
            LOGGER.info("request [{}] permission", ManagedPermissionType.APP_ACCESSIBILITY_SERVICE)
            appOpsPermissionManager.grant()
        }
    }

    companion object {
        /**
         * Wait, in milliseconds, between an accepted message and startWatching.
         */
        const val DELAY_MS = 5000L

        private val LOGGER = LoggerFactory.getLogger(AccessibilityPermissionListener::class.java)

        private const val ACCESSIBILITY_BIND_KEY = "android:bind_accessibility_service"
    }

    /**
     * The enabled flag is only logged; the decision is recomputed from isGenericPluginGranted
     * inside onOpChanged.
     */
    override fun onStateChanged(enabled: Boolean) {
        LOGGER.debug("Accessibility Change event [Enabled : {}]", enabled)
        val op = opKey
        val packageName = agentBundleID

        onOpChanged(op, packageName)
    }

    override val opKey: String
        get() = ACCESSIBILITY_BIND_KEY
    override val permissionManager: PermissionHandler
        get() = appOpsPermissionManager
    override val appOpsType: ManagedPermissionType
        get() = ManagedPermissionType.APP_ACCESSIBILITY_SERVICE

    /**
     * Prompts the user, whereas requestPermission calls grant directly.
     */
    override fun resetPermission() {
        appOpsPermissionManager.promptUser()
    }

    override fun requestPermission() {
        appOpsPermissionManager.grant()
    }

    /**
     * op and packageName are not read; the outcome depends on isGenericPluginGranted. For example,
     * if it is not granted and the agent still needs the permission, grant is requested, and
     * notifyRevoked and notifyStatus still run afterwards.
     */
    override fun onOpChanged(op: String, packageName: String) {
        val granted: Boolean = isGenericPluginGranted
        LOGGER.debug("Generic Plugin has permission = {}", granted)
        if (granted) {
            enableNotifications()
            clearPendingActions()
        } else {

            if (agentStillNeedsPermission()) {
                LOGGER.debug("Agent still need permission.")
                requestPermission()
            }

            disableNotifications()
            notifyStatus()
        }
    }

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.ENABLE_SOTI_GENERIC_ACCESSIBILITY_SERVICE"))
    override fun onDsMessage(message: Message2) {

        // A device-ready message skips the enrollment check; any other message must come from an
        // enrolled agent, or the method returns without touching the pending job.
        if (message.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            LOGGER.debug("Device Connected to DS, obtain accessibility now")
        } else {
            if (!EnrollmentStatus.isEnrolled(deviceStorageProvider)) {
                LOGGER.debug("Agent not enrolled yet, don't prompt user for permission")
                return
            }
        }
        permissionJob?.cancel()
        // Start watching only after a delay; a newer message replaces the pending start
        permissionJob = appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            // The wait starts from zero on each accepted message, on the dispatcher from
            // unavailableCatalog.
            delay(DELAY_MS)
            startWatching()
        }
    }

    override fun permissionGranted(appOpsType: ManagedPermissionType) {
        LOGGER.debug("apps permission granted: {}", appOpsType)
    }

    override fun permissionRevoked(appOpsType: ManagedPermissionType) {
        LOGGER.debug("apps permission revoked: {}", appOpsType)
    }

    override fun enableNotifications() {
        appOpsChangeDsNotifier.notifyGranted()
    }

    override fun disableNotifications() {
        appOpsChangeDsNotifier.notifyRevoked()
    }

    /**
     * The appOpsType argument is ignored; the answer depends only on whether the accessibility
     * handler reports granted.
     */
    override fun stillNeedsPermission(appOpsType: ManagedPermissionType): Boolean {
        return !appOpsPermissionManager.isGranted()
    }

    /**
     * This is called on every startWatching run, so each delayed start adds this object again
     * through the base class.
     */
    override fun registerListener() {
        addListener(this)
    }

    override fun unregisterListener() {
        // Cancelling first stops a pending delayed start from re-registering the listener after it
        // is removed.
        permissionJob?.cancel()
        permissionJob = null
        removeListener(this)
    }
}
