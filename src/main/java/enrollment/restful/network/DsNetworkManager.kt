package enrollment.restful.network

import java.util.concurrent.TimeUnit

/**
 * The restful enrolment's link to the deployment server: connects (answering whether the device
 * configuration arrived within the timeout) and disconnects.
 */
interface DsNetworkManager {
    suspend fun connect(timeout: Long, timeoutUnit: TimeUnit): Boolean

    suspend fun disconnect()
}
