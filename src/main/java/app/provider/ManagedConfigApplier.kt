/*
 * Pushes a managed configuration to another app as application restrictions, set through the
 * device policy manager under this app's admin component. applyManagedConfig first looks the
 * package up in the app catalog cache. If the entry has config text, withLanguage writes the
 * locale into it and the parser turns the result into a bundle. If there is no entry, the entry
 * has no text, or the text cannot be parsed, the managedConfig string from the caller is applied
 * as it is, with no language added.
 */
package app.provider

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Bundle
import app.catalog.AppCatalogEntry
import app.uri.AndroidBundleWrapper
import app.uri.TypedStore
import appconfig.AppConfigParser
import net.quaritor.mobicontrol.admin.Admin
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Locale
import javax.inject.Inject

class ManagedConfigApplier @Inject constructor(
    private val devicePolicyManager: DevicePolicyManager,
    @Admin
    private val deviceAdmin: ComponentName,
    private val appCatalogCache: AppCatalogCache,
    private val appConfigParser: AppConfigParser,
) {
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ManagedConfigApplier::class.java)
        private const val STEP_KEY = "step"
        private const val INPUT_STEP_KEY = "input_step"
        private const val LANGUAGE_KEY = "Language"
    }

    @Throws(JSONException::class)
    private fun withLanguage(language: String, managedConfig: String): JSONObject {
        // Throws JSONException when the text is not JSON or lacks the step or input_step objects;
        // parseManagedConfig turns that into null. For example, {"step":{"input_step":{}}} with
        // "en_US" becomes {"step":{"input_step":{"Language":"en_US"}}}. An existing Language value
        // is replaced.
        val jsonObject = JSONObject(managedConfig)
        jsonObject.getJSONObject(STEP_KEY)
            .getJSONObject(INPUT_STEP_KEY)
            .put(LANGUAGE_KEY, language)
        return jsonObject
    }

    private fun parseManagedConfig(app: AppCatalogEntry, language: String): TypedStore? = try {
        app.configText
            ?.let { managedConfig ->
                appConfigParser.toBundle(withLanguage(language, managedConfig))
            }
    } catch (e: JSONException) {
        LOG.error("Exception in parsing App Configuration : {}", e.message)
        null
    }

    fun applyManagedConfig(locale: Locale, managedConfig: String, packageName: String): Boolean {
        try {
            var appConfig: TypedStore?
            val app = appCatalogCache.getEntryByAppId(packageName)
            if (app != null) {
                // Locale.toString() joins language and country with an underscore, so Locale.US
                // gives "en_US".
                val language = locale.toString()
                appConfig = parseManagedConfig(app, language)
                if (appConfig != null) {
                    val appRestrictions: Bundle = (appConfig as AndroidBundleWrapper).bundle
                    devicePolicyManager.setApplicationRestrictions(deviceAdmin, packageName, appRestrictions)
                    return true
                }
            }
            val jsonObject = JSONObject(managedConfig)
            appConfig = appConfigParser.toBundle(jsonObject)
            val appRestrictions: Bundle = (appConfig as AndroidBundleWrapper).bundle
            devicePolicyManager.setApplicationRestrictions(deviceAdmin, packageName, appRestrictions)
        } catch (e: Exception) {
            LOG.error("Exception occurred while applying managed config ", e)
            return false
        }
        return true
    }
}
