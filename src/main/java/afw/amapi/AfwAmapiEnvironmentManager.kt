/*
 * Prepares the Android Management API environment for the device policy controller role, first
 * checking whether it is already ready and up to date. When it is not, concurrent callers share a
 * single prepare call. prepareEnvironment holds a mutex while it checks the cached flag and
 * queries the environment, then starts a prepare job on the app scope or reuses the one already
 * running. It awaits that job outside the lock. The task clears the shared job under the same
 * mutex when it finishes, so a later call can retry after a failure.
 */
package afw.amapi

import android.content.ComponentName
import android.content.Context
import com.google.android.managementapi.common.model.Role
import com.google.android.managementapi.environment.EnvironmentClientFactory
import com.google.android.managementapi.environment.model.Environment
import com.google.android.managementapi.environment.model.GetEnvironmentRequest
import com.google.android.managementapi.environment.model.PrepareEnvironmentRequest
import com.google.inject.Singleton
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.quaritor.mobicontrol.admin.Admin
import net.quaritor.mobicontrol.afw.certified.AccountSetupNotificationReceiver
import org.slf4j.LoggerFactory
import app.catalog.provider.CatalogSource

@Singleton
class AfwAmapiEnvironmentManager @Inject constructor(
    @Admin private var admin: ComponentName,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) {

    private fun notificationReceiverComponent(context: Context) =
        ComponentName(context, AccountSetupNotificationReceiver::class.java)

    companion object {
        // This flag lives in the companion, so it is process-wide. Once it is true, later calls
        // skip the environment query, and nothing here resets it to false.
        @Volatile private var prepared = false
        // The in-flight prepare job. It is non-null only while a prepare task runs, and it is read
        // and written only under the mutex.
        private var prepareJob: Deferred<Unit>? = null
        private val LOG = LoggerFactory.getLogger(AfwAmapiEnvironmentManager::class.java)
        private val roles = listOf(Role.builder().setRoleType(Role.RoleType.DEVICE_POLICY_CONTROLLER).build())
        private val mutex = Mutex()
    }


    /**
     * Returns true only when an Android Device Policy environment exists, is READY and is
     * UP_TO_DATE, and it caches that result in prepared. If the environment is absent, not ready
     * or outdated, it returns false.
     */
    private suspend fun isPrepared(context: Context): Boolean {
        val envClient = EnvironmentClientFactory.create(context)
        val getEnvRequest = GetEnvironmentRequest
            .builder()
            .setRoles(roles)
            .build()
        val envResult = envClient.getEnvironment(getEnvRequest)
        if (envResult.hasAndroidDevicePolicyEnvironment()) {
            val adpEnv = envResult.androidDevicePolicyEnvironment
            if (adpEnv.state == Environment.AndroidDevicePolicyEnvironment.State.READY &&
                adpEnv.version == Environment.AndroidDevicePolicyEnvironment.Version.UP_TO_DATE
            ) {
                prepared = true
                return true
            }
        }
        return false
    }

    private suspend fun prepareEnvironmentTask(context: Context) {
        try {
            val envClient = EnvironmentClientFactory.create(context)
            val prepEnvRequest = PrepareEnvironmentRequest
                .builder()
                .setRoles(roles)
                .setAdmin(admin)
                .build()
            val nrComponent = notificationReceiverComponent(context)
            envClient.prepareEnvironment(prepEnvRequest, nrComponent)
            // Reached only if prepareEnvironment returned without throwing, so a failed attempt
            // leaves the flag false.
            prepared = true
        } catch (ex: Exception) {
            LOG.error("Error while preparing account", ex)
            throw ex
        } finally {
            // Clearing in finally covers both success and failure. After a failure, the next
            // caller launches a new job instead of awaiting the failed one.
            mutex.withLock {
                prepareJob = null
            }
        }

    }

    suspend fun prepareEnvironment(context: Context) {
        val job = mutex.withLock {
            // The query runs while the lock is held, so concurrent callers check one after another
            // rather than in parallel.
            if (prepared || isPrepared(context)) {
                LOG.debug("Environment is already prepared")
                return
            }
            // Only a caller that finds no running job launches one. Others await the same job and
            // receive its result or its exception.
            if (prepareJob == null) {
                // The job is launched in appScope, so it keeps running if this caller is
                // cancelled. It runs on the context returned by
                // dispatcherProvider.unavailableCatalog().
                prepareJob = appScope.async(dispatcherProvider.unavailableCatalog()) {
                    prepareEnvironmentTask(context)
                }
            }
            // here the prepare job is not null
            prepareJob ?: throw Exception("This should never happen. All writes to running job are synced")
        }
        // Awaiting outside withLock is required because the task's finally block needs the
        // non-reentrant mutex. Awaiting inside the lock would wait forever.
        job.await()
    }


}
