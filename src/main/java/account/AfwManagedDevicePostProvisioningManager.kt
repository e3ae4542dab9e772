/*
 * Runs a one-time work environment preparation after startup or after provisioning completes,
 * using either the DPC-support library or the AMAPI path. onDeviceProvisioned checks a stored flag
 * and Play Services availability, then either launches prepareForGoogleAmapi on appScope or calls
 * initDpcSupportLibrary. Both paths suspend account restrictions through the controller around
 * their account work and resume them afterwards. Only a successful run writes
 * ensureWorkEnvironmentFlag, so after a failure the next matching event can try again.
 */
package account

import android.content.Context
import afw.amapi.AfwAmapiEnvironmentManager
import afw.amapi.WorkAccountsRemover
import afw.provisioning.AfwGmsAvailabilityChecker
import afw.provisioning.WorkingEnvironmentGate
import app.catalog.provider.CatalogSource
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.settings.SettingsKey
import app.settings.SettingsStorage
import app.settings.StorageValue
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Prepares the work environment through the DPC-support library or Google AMAPI.
 */
@Subscriber
class AfwManagedDevicePostProvisioningManager @Inject constructor(
    private val afwAmapiEnvironmentManager: AfwAmapiEnvironmentManager,
    private val afwPrepareWorkEnvironmentService: WorkingEnvironmentGate,
    private val afwModifyAccountsManager: AccountRestrictionController,
    private val androidForWorkAccountSupport: AndroidForWorkAccountSupport,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val settingsStorage: SettingsStorage,
    private val context: Context,
    private val afwGmsAvailabilityChecker: AfwGmsAvailabilityChecker
) {

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
    )
    /**
     * Both subscribed events call this method, so it can run more than once. After a success the
     * stored flag makes every later call return early, and a missing value counts as false.
     */
    fun onDeviceProvisioned() {
        if (settingsStorage.get(ensureWorkEnvironmentFlag).asBoolean().or(false)) {
            log.debug("isEnsureWorkEnvironmentAPIAlreadyCalled: true")
            return
        }
        if (!afwGmsAvailabilityChecker.isPlayServicesAvailable(context)) {
            log.debug("Google Play Services not available")
            return
        } else {
            log.debug("Google Play Services is available")
            // When the check passes, the AMAPI path runs in a coroutine off the calling thread.
            // Otherwise the DPC-support library is driven through the gate's callback.
            if (VersionBasedBteSupportChecker().isSupported()) {
                appScope.launch(dispatcherProvider.unavailableCatalog()) {
                    prepareForGoogleAmapi()
                }
            } else {
                initDpcSupportLibrary()
            }
        }
    }

    /**
     * Restrictions are suspended before submitting and resumed in both callback branches, so they
     * stay lifted until the gate reports an outcome.
     */
    private fun initDpcSupportLibrary() {
        afwModifyAccountsManager.suspendRestrictions()
        afwPrepareWorkEnvironmentService.submit(object : WorkingEnvironmentCallback() {
            override fun onFailure(statusCode: WorkingEnvironmentCallback.Error?) {
                afwModifyAccountsManager.resumeRestrictions()
                log.error("Error initializing DPC support library. StatusCode = {}", statusCode)
            }

            override fun onSuccess() {
                afwModifyAccountsManager.resumeRestrictions()
                log.debug("DPC support library initialized")
                settingsStorage.setValue(ensureWorkEnvironmentFlag, StorageValue.of(true))
            }
        })
    }

    private suspend fun prepareForGoogleAmapi() {
        // Account restrictions stay suspended while the work accounts are removed
        afwModifyAccountsManager.suspendRestrictions()
        // Hands the coroutine's continuation to the remover. The coroutine suspends until the
        // remover resumes it, unless the block returns a value directly, and that value is what
        // gets logged.
        suspendCoroutineUninterceptedOrReturn<Any?> { WorkAccountsRemover.removeAllAccounts(androidForWorkAccountSupport, it) }.let {
            log.debug("All work accounts were removed: {}", it)
        }
        // Restrictions are resumed before prepareEnvironment runs, so that step happens with them
        // back in force.
        afwModifyAccountsManager.resumeRestrictions()

        // A thrown exception is logged and swallowed, and the flag stays unset so a later event
        // retries.
        try {
            afwAmapiEnvironmentManager.prepareEnvironment(context)
            settingsStorage.setValue(ensureWorkEnvironmentFlag, StorageValue.of(true))
        } catch (e: Exception) {
            log.error("Failed to prepare environment", e)
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(AfwManagedDevicePostProvisioningManager::class.java)
        /**
         * Section and key of the stored boolean that both preparation paths write on success.
         */
        val ensureWorkEnvironmentFlag: SettingsKey = SettingsKey.forSectionAndKey("ENSURE_WORK_ENVIRONMENT", "IS_CALLED")
    }
}
