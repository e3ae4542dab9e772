/*
 * Handles DS connect and disconnect without opening any connection, toggling two flags under one
 * mutex: connect disables reconnects, marks the COPE configuration ready and reports success,
 * while disconnect clears both flags.
 */
package peldalin

import app.accounts.ConnectionSettings2
import app.agent.EnrollmentManager
import com.google.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import enrollment.restful.network.DsNetworkManager
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class TallaZoManagedDeviceCopeDsConnectivityNetworkManager @Inject constructor(
    private val agentManager: EnrollmentManager,
    private val settings: ConnectionSettings2
) : DsNetworkManager {

    private val mutex = Mutex()

    override suspend fun disconnect() {
        mutex.withLock {
            settings.isReconnectDisabled = false
            agentManager.isCopeConfigReady = false
        }
    }

    /**
     * The timeout and unit are ignored and the result is always true, so callers never see a
     * failed connection from this manager.
     */
    override suspend fun connect(timeout: Long, unit: TimeUnit): Boolean {
        return mutex.withLock {
            logger.debug("Skip connection to the DS for COPE-DO.")
            settings.isReconnectDisabled = true
            agentManager.isCopeConfigReady = true
            true
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(TallaZoManagedDeviceCopeDsConnectivityNetworkManager::class.java)
    }
}
