/*
 * Routes each DS connect or disconnect to one of two managers, depending on
 * afwPreferences.isEnabled, and serializes these calls with its own mutex.
 */
package peldalin

import com.google.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import enrollment.restful.network.ConnectivityWrapperNetworkManager
import enrollment.restful.network.DsNetworkManager
import app.prefs.AfwPreferences
import java.util.concurrent.TimeUnit

class TallaZoManagedDevicePreCopeDsConnectivityNetworkManager @Inject constructor(
    private val connectivityNetworkManager: ConnectivityWrapperNetworkManager,
    private val copeDsConnectivityNetworkManager: TallaZoManagedDeviceCopeDsConnectivityNetworkManager,
    private val afwPreferences: AfwPreferences
) : DsNetworkManager {
    private val mutex = Mutex()

    override suspend fun disconnect() {
        mutex.withLock {
            // The preference is read on every call, so a connect and a later disconnect go to
            // different managers if it changes in between.
            if (afwPreferences.isEnabled) {
                copeDsConnectivityNetworkManager.disconnect()
            } else {
                connectivityNetworkManager.disconnect()
            }
        }
    }

    override suspend fun connect(timeout: Long, unit: TimeUnit): Boolean {
        // Calling the COPE manager while holding this lock works because that manager locks a
        // different Mutex instance, and Kotlin's Mutex is not reentrant.
        return mutex.withLock {
            if (afwPreferences.isEnabled) {
                copeDsConnectivityNetworkManager.connect(timeout, unit)
            } else {
                connectivityNetworkManager.connect(timeout, unit)
            }
        }
    }
}
