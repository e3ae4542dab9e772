/*
 * Reads enrollment values from this app's managed application restrictions and hands them on: a
 * connection configuration string goes to the screen manager for a redirect, and a device id goes
 * to the enrollment manager. Each getter reads the restrictions again, so it sees the current
 * values.
 */
package app.companion2

import android.content.Context
import android.content.RestrictionsManager
import app.agent.EnrollmentManager
import app.netinfo.ConnectivityState
import com.google.inject.Inject
import enrollment.screen.ScreenManager

/**
 * Enrollment configuration read from the application restrictions:
 * connection configuration string or device id.
 */
class AppRestrictionsConfig @Inject constructor(
    private val agentManager: EnrollmentManager,
    private val networkInfo: ConnectivityState,
    private val context: Context,
    private val tallaZoScreenManager: ScreenManager
) {

    /**
     * Looked up from the context on every access rather than cached.
     */
    private val restrictionsManager: RestrictionsManager
        get() = context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager

    fun getConnectionConfiguration(): String? {
        // Bundle.getString returns null when the key is absent from the restrictions.
        return restrictionsManager.applicationRestrictions.getString(connectionConfigurationKey)
    }

    fun getDeviceId(): String? {
        return restrictionsManager.applicationRestrictions.getString(deviceIdKey)
    }

    fun isNetworkAvailable(): Boolean {
        return networkInfo.isNetworkAvailable()
    }

    fun submitConnectionConfiguration(connectionConfiguration: String) {
        tallaZoScreenManager.redirectWithConnectionConfig(connectionConfiguration)
    }

    fun submitDeviceId(deviceId: String) {
        agentManager.setDeviceId(deviceId)
    }

    companion object {
        /**
         * Bundle keys read from the application restrictions.
         */
        private const val deviceIdKey = "DeviceId"
        private const val connectionConfigurationKey = "ConnectionConfiguration"
    }
}
