/*
 * Gives enrollment the device name and id and stores new values. Reads are synchronous, and the
 * suspend setters write to the connection settings in the context from unavailableCatalog().
 */
package enrollment.deviceinfo2

import app.accounts.ConnectionSettings
import app.agent2.PhoneIdentifiers
import app.catalog.provider.CatalogSource
import javax.inject.Inject
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TallaZoDeviceHardwareInfoLocalProvider @Inject constructor(
    private val hardwareInfo: PhoneIdentifiers,
    private val connectionSettings: ConnectionSettings,
    private var dispatcherProvider: CatalogSource
) : DeviceIdentityProvider {

    override fun getName(): String {
            // With no stored name, DEFAULT_DEVICE_NAME is returned as is, and its placeholder is
            // not replaced here.
            return if (connectionSettings.deviceName.isPresent) {
                connectionSettings.deviceName.get()
            } else {
                DEFAULT_DEVICE_NAME
            }
        }

    override fun getId(): String {
        // Comes from the phone identifiers, not from the connection settings that setDeviceId
        // writes.
        return hardwareInfo.deviceId
    }

    /**
     * The caller suspends until the write returns.
     */
    override suspend fun setDeviceId(deviceId: String): Unit =
        withContext(dispatcherProvider.unavailableCatalog()) {
            LOG.info("Restful enrollment setting deviceId")
            connectionSettings.setDeviceId(deviceId)
        }

    override suspend fun setDeviceName(deviceName: String): Unit =
        withContext(dispatcherProvider.unavailableCatalog())  {
            connectionSettings.setDeviceName(deviceName)
        }

    companion object {
        const val DEFAULT_DEVICE_NAME = "SyveTro %AUTONUM%"
        private val LOG: Logger = LoggerFactory.getLogger(TallaZoDeviceHardwareInfoLocalProvider::class.java)
    }
}
