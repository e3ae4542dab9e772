/*
 * Turns a catalog entry's app configuration into Android application restrictions, sets them
 * through DevicePolicyManager as the device admin, and announces each change on the message bus
 * with the old and new bundles. requiresManagement filters entries, then resolveBundle picks the
 * source: restriction values for Play apps, otherwise the JSON config text, with a reset bundle or
 * a provider store on removal. apply runs on the caller's thread, while reset and remove launch in
 * appScope on the CatalogSource dispatcher. update and applyDirect parse the JSON without the
 * management check. Every write ends in applyBundle, which is synchronized on the instance.
 */
package appconfig

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Bundle
import app.catalog.AppCatalogEntry
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageBundle
import app.uri.AndroidBundleWrapper
import app.uri.TypedStore
import com.google.inject.Inject
import com.google.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.admin.Admin
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * App Config Manager is responsible for the following:
 *  - Parse appConfig Field and apply configuration to a managed app as application restrictions.
 */
open class AppConfigManager @Inject constructor(
        private val devicePolicyManager: DevicePolicyManager,
        @Admin private val deviceAdmin: ComponentName,
        private val appConfigParser: AppConfigParser,
        private val appScope: CoroutineScope,
        private val dispatcherProvider: CatalogSource,
        private val bundleProvider: Provider<TypedStore>,
        private val messageBus: MessageBus
) : AppConfigObserver {

    /**
     * Returns null when the entry has no config text or the text is not valid JSON; parse errors
     * are only logged at debug level, so callers just see nothing applied.
     */
    private fun parseAppConfig(entry: AppCatalogEntry) = try {
        entry.configText?.let { appConfigParser.toBundle(JSONObject(it)) }
    } catch (ex: JSONException) {
        log.debug("Exception in parsing App Configuration : {}", ex.message)
        null
    }


    private fun parseResetBundle(entry: AppCatalogEntry) = try {
        entry.configText?.let { appConfigParser.toResetBundle(JSONObject(it)) }
    } catch (ex: JSONException) {
        log.debug("Exception in parsing resetBundle: {}", ex.message)
        null
    }

    /**
     * Used as the removal bundle for Play apps, so the app's restrictions are replaced by whatever
     * this store holds.
     */
    private fun loadBundleFromProvider() = bundleProvider.get()

    /**
     * Hands a new store from the provider to the entry's restriction values, and returns whatever
     * applyTo returns as the bundle to apply.
     */
    private fun playAppBundle(entry: AppCatalogEntry) = entry.restrictionValues?.applyTo(bundleProvider.get())

    private fun broadcastConfigApplied(packageName: String, oldBundle: Bundle?, newBundle: Bundle?){
        MessageBundle().run {
            putString("package", packageName)
            put("oldBundle", oldBundle)
            put("newBundle", newBundle)
            messageBus.sendMessage(Message2.forDestinationWithExtras("net.quaritor.mobicontrol.MANAGED_CONFIG_APPLIED", this))
        }
    }


    /**
     * onApplied runs after applyEntry even when the entry needs no management and nothing was
     * written.
     */
    override fun apply(appCatalogEntry: AppCatalogEntry) {
        log.debug("applying configuration synchronously on '{}'", appCatalogEntry.appTitle)
        applyEntry(appCatalogEntry, false)
        onApplied(appCatalogEntry)
    }

    @SuppressLint("CheckResult")
    override fun reset(appCatalogEntry: AppCatalogEntry) {
        log.debug("applying configuration on '{}'", appCatalogEntry.appTitle)
        // Takes the same non-removal path as apply, but in the background; errors are caught and
        // logged so they do not reach appScope, and onApplied runs only after a successful apply.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                applyConfig(appCatalogEntry, false)
                log.debug("Configuration applied")
                onApplied(appCatalogEntry)
            } catch (throwable: Throwable) {
                log.debug("error in applying configuration ", throwable)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun remove(appCatalogEntry: AppCatalogEntry) {
        log.debug("removing configuration from '{}'", appCatalogEntry.appTitle)
        // Removal path; onApplied is not called, and failures are only logged.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                applyConfig(appCatalogEntry, true)
                log.debug("Configuration removed")
            } catch (throwable: Throwable) {
                log.debug("error in removing configuration ", throwable)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun update(appCatalogEntry: AppCatalogEntry) {
        try {
            // Uses the JSON config text even for Play apps and skips requiresManagement; if
            // parsing yields null, nothing is applied and onApplied is not called.
            parseAppConfig(appCatalogEntry)?.let {
                applyBundle(it, appCatalogEntry.appTitle)
                log.debug("Configuration applied")
                onApplied(appCatalogEntry)
            }
        } catch (throwable: Throwable) {
            log.debug("error in applying configuration ", throwable)
        }
    }

    fun applyConfig(appCatalogEntry: AppCatalogEntry, isRemoval: Boolean) {
        applyEntry(appCatalogEntry, isRemoval)
    }

    /**
     * Synchronization keeps the read of the old restrictions and the write together, so each
     * broadcast pairs the bundle that was really replaced with its replacement.
     */
    @Synchronized
    open fun applyBundle(bundle: TypedStore?, packageName: String) {
        log.debug("bundle received to be applied'{}'", bundle)
        // Read before the null check, so a null bundle still queries the restrictions but changes
        // nothing and sends no broadcast.
        val oldBundle = devicePolicyManager.getApplicationRestrictions(deviceAdmin,packageName)
        bundle?.let {
            // Requires every TypedStore passed in to be an AndroidBundleWrapper; any other type
            // fails the cast with ClassCastException.
            val applicationBundle = (it as AndroidBundleWrapper)?.toAndroidBundle()
            // Replaces the app's restrictions as a whole rather than merging them with the old
            // bundle.
            devicePolicyManager.setApplicationRestrictions(deviceAdmin, packageName, applicationBundle)
            broadcastConfigApplied(packageName, oldBundle, applicationBundle)
        }
    }

    fun applyEntry(appCatalogEntry: AppCatalogEntry, isRemoval: Boolean) {
        if(requiresManagement(appCatalogEntry)) {
            applyBundle(resolveBundle(appCatalogEntry, isRemoval),
                    appCatalogEntry.appTitle)
        }
    }

    protected open fun onApplied(entry: AppCatalogEntry) {}

    fun applyDirect(appCatalogEntry: AppCatalogEntry) {
        applyBundle(parseAppConfig(appCatalogEntry),
                appCatalogEntry.appTitle)
    }

    /**
     * Example: a Play app with restriction values and isRemoval true gets the provider store; a
     * non-Play entry with config text and isRemoval false gets the parsed JSON; a Play app without
     * restriction values falls through to its config text; an entry with neither gets null, which
     * applyBundle ignores.
     */
    fun resolveBundle(appCatalogEntry: AppCatalogEntry, isRemoval: Boolean) = when {
        appCatalogEntry.type.isPlayApp && appCatalogEntry.restrictionValues != null ->
            if (isRemoval) loadBundleFromProvider()
            else playAppBundle(appCatalogEntry)

        appCatalogEntry.configText != null ->
            if (isRemoval) parseResetBundle(appCatalogEntry)
            else parseAppConfig(appCatalogEntry) 
        else -> null

    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(AppConfigManager::class.java)

        /**
         * An entry qualifies if it is an enterprise app, a system app, or carries restriction
         * values.
         */
        private fun requiresManagement(entry: AppCatalogEntry) =
                entry.type.isEnterpriseApp || entry.isSystemApp || entry.restrictionValues != null
    }
}
