/*
 * Drives a migration of the connection settings. saveConnectionSettings checks the certificates
 * and enrollment URL and snapshots the current settings into brameMexStorage. migrate then stores
 * the certificates and, in a coroutine on appScope, runs a pre-check and up to
 * MAX_MIGRATION_ATTEMPTS migration calls. The outcome goes to migrationResultNotifier. On success
 * the snapshot is cleared; on any failure restorePreviousConnection writes it back and reconnects.
 * The snapshot must be saved before migrate runs, since rolling back depends on it.
 */
package velbevan

import app.agent.BackupRestoreCoordinator
import app.agent.ServerConnection
import app.backup.BackupStorage
import app.catalog.provider.CatalogSource
import certificate.install.CertificateInstaller
import com.google.common.base.Optional
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import strings.StringKey
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DefaultVelbeVanProcessor @Inject constructor(
    private val migrationResultNotifier: MigrationReporter,
    private val velbeVanHelper: MigrationCleanup,
    @PrimaryBinding private val velbeVanChecker: EnrollmentResultSource,
    @PrimaryBinding private val velbeVanHandler: MigrationResultSource,
    private val tallaZoCertificateStorageManager: CertificateInstaller,
    private val connectivityManager: ServerConnection,
    private val brameMexStorage: BrameMexStore,
    private val connectionInformationStorage: BackupRestoreCoordinator,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) : ConnectionSettingsHandler {

    private fun migrate(
        rawCerts: Array<String>,
        enrollmentUrl: String
    ) {
        // These two calls run on the caller's thread before the coroutine starts; only the checks
        // and migration calls run in the background.
        velbeVanHelper.completeMigration()

        tallaZoCertificateStorageManager.storeServerCertificates(rawCerts)

        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                val preCheckResult = EnrollmentResultMapper.mapEnrollmentResult(
                    velbeVanChecker.fetchResult(enrollmentUrl)
                )

                // A pre-check result other than PRE_CHECK_PASSED becomes the final result without
                // any migration call.
                val result = migrateIfPreCheckPassed(preCheckResult, enrollmentUrl)

                velbeVanHelper.abortMigration()

                migrationResultNotifier.reportResult(result)

                if (result === MigrationResult.SUCCESS) {
                    LOG.debug("Migration succeeded")

                    // The snapshot is dropped only on success; after a failure it stays until a
                    // restore reconnects.
                    brameMexStorage.clearBackup()
                } else {
                    LOG.info("Migration failed with known error: {}", result)

                    restorePreviousConnection()
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                velbeVanHelper.abortMigration()

                LOG.error("Migration failed with unknown error: {}", e.message)

                migrationResultNotifier.reportResult(MigrationResult.GENERAL_ERROR)

                restorePreviousConnection()
            }
        }
    }

    private suspend fun migrateIfPreCheckPassed(
        preCheckResult: MigrationResult,
        enrollmentUrl: String
    ): MigrationResult {
        return if (preCheckResult == MigrationResult.PRE_CHECK_PASSED) {
            attemptMigrationWithRetry(enrollmentUrl)
        } else {
            preCheckResult
        }
    }

    /**
     * Makes at most MAX_MIGRATION_ATTEMPTS calls, stopping at the first SUCCESS and otherwise
     * returning the last result. With 4 attempts, call 1 runs at once, and calls 2, 3 and 4 follow
     * waits of 10 s, 20 s and 40 s, so a run that never succeeds waits 70 s in all.
     */
    private suspend fun attemptMigrationWithRetry(enrollmentUrl: String): MigrationResult {
        var attempt = 1
        waitBeforeRetry(attempt)
        var result = velbeVanHandler.fetchResult(enrollmentUrl)

        while (true) {
            LOG.debug("migration attempt {} result {}", attempt, result)
            // attempt now numbers the next call; once it exceeds MAX_MIGRATION_ATTEMPTS the loop
            // ends without another wait or call.
            attempt++

            if (result == MigrationResult.SUCCESS || attempt > MAX_MIGRATION_ATTEMPTS) {
                break
            }

            waitBeforeRetry(attempt)

            result = velbeVanHandler.fetchResult(enrollmentUrl)
        }

        return result
    }

    // Exponential backoff: no wait before the first attempt, doubling from the second on.
    private suspend fun waitBeforeRetry(attempt: Int) {
        if (attempt < 2 || attempt > MAX_MIGRATION_ATTEMPTS) return
        // RETRY_BASE_DELAY_MS is shifted left by attempt - 2: attempt 2 gives 10000 ms, 3 gives
        // 20000 ms, 4 gives 40000 ms.
        val delayTimeInMillis: Long = RETRY_BASE_DELAY_MS shl (attempt - 2)
        delay(delayTimeInMillis)
    }

    /**
     * Copies the current settings into a fresh in-memory store and returns whether brameMexStorage
     * kept it; false stops the migration before anything changes.
     */
    private fun saveCurrentConnection(): Boolean {
        val snapshot = InMemorySettingsStore()
        connectionInformationStorage.backupSettings(snapshot)
        return brameMexStorage.saveBackup(snapshot)
    }

    private fun backupConnectionAndMigrate(rawCerts: Array<String>, enrollmentUrl: String) {
        if (saveCurrentConnection()) {
            migrate(rawCerts, enrollmentUrl)
        } else {
            migrationResultNotifier.reportError(StringKey.RESTFUL_MIGRATION_CANNOT_SAVE_BACKUP)
        }
    }

    override fun saveConnectionSettings(rawCerts: Array<String>, enrollmentUrl: String) {
        if (CertificateUrlValidator.isValid(rawCerts, enrollmentUrl)) {
            backupConnectionAndMigrate(rawCerts, enrollmentUrl)
        } else {
            migrationResultNotifier.reportError(StringKey.RESTFUL_MIGRATION_INVALID_ARGUMENTS)
        }
    }

    private fun restoreConnection(snapshot: BackupStorage): Boolean {
        connectionInformationStorage.restoreSettings(snapshot)

        // The settings are written back first, then connect(false) reports whether the connection
        // came up.
        return connectivityManager.connect(false)
    }

    /**
     * The backup is cleared only after a successful reconnect; if connecting fails it is kept, so
     * a later call can try again.
     */
    override fun restorePreviousConnection() {
        val backup: Optional<InMemorySettingsStore> = brameMexStorage.getBackup()

        if (backup.isPresent) {
            if (restoreConnection(backup.get())) {
                LOG.error("Restored connection settings and connected. Removing connection backup.")

                brameMexStorage.clearBackup()
            } else {
                LOG.error("Restored connection settings but cannot connect!")
            }
        } else {
            LOG.error("Cannot get restore connection settings!")
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(DefaultVelbeVanProcessor::class.java)
        private const val MAX_MIGRATION_ATTEMPTS = 4
        private const val RETRY_BASE_DELAY_MS = 10_000L
    }
}
