/*
 * Handles message-bus events that drive attestation checks through EnrollmentController, and
 * schedules or cancels a periodic WorkManager job that runs SafetyNetCheckDailyWorker. The cancel
 * and wipe handlers disconnect the controller and cancel that job. The device-ready and snapshot
 * handler also disconnects, and after a snapshot it loads config synchronously when the controller
 * is not ready and the check-in feature is on. scheduleDailyChecks and cancelDailyChecks use the
 * worker's unique work name, so all scheduling and cancelling act on one job.
 */
package net.quaritor.mobicontrol.attestation

import app.agent.EnrollmentManager
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.inject.Inject
import app.enrollment.EnrollmentController
import app.featurecontrol.FeatureControlException
import app.featurecontrol.PlayIntegrityAttestationTask
import kotlinx.coroutines.runBlocking
import app.messagebus.Message2
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import net.quaritor.mobicontrol.featurecontrol.SafetyNetOnCheckInFeature
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

@Subscriber
class AfwAttestationChecksEventsProcessor @Inject constructor(
    private val agentManager: EnrollmentManager,
    private val afwAttestationRepository: EnrollmentController,
    private val checkInChecksFeature: SafetyNetOnCheckInFeature,
    private val attestationFrequencyFeature: PlayIntegrityAttestationTask,
    private val context: Context
) {

    /**
     * Disconnects the controller, cancels the daily job and then applies the frequency feature.
     * Being private, it runs through its subscription or from onAgentWipe.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.CANCEL_SAFETYNET_DAILY_JOB"))
    private fun cancelSafetyNetChecks() {
        afwAttestationRepository.disconnect()
        cancelDailyChecks()
        LOGGER.info("SafetyNet checks are canceled on un enrollment or switching to play integrity attestation")
        attestationFrequencyFeature.apply()
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.agentWipe"))
    private fun onAgentWipe() {
        // Auto-retry is turned off first, and then the same steps as the cancel handler run.
        afwAttestationRepository.setAutoRetry(false)
        cancelSafetyNetChecks()
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.EVENT_CANCEL"))
    fun onEventCancel() {
        afwAttestationRepository.disconnect()
    }

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        Subscription("net.quaritor.mobicontrol.SNAPSHOT_SENT")
    )
    @Throws(InterruptedException::class)
    fun onDeviceReadyOrSnapshotSent(message: Message2) {
        // Until config is ready, the handler returns here, so the disconnect below is skipped for
        // both messages.
        if (!agentManager.isConfigReady) {
            LOGGER.debug("Enrollment not complete yet, Don't clear attestation response")
            return
        }
        afwAttestationRepository.disconnect()
        // Only the snapshot message triggers a load, and only while the controller reports not
        // ready.
        if (message.has("net.quaritor.mobicontrol.SNAPSHOT_SENT") && !afwAttestationRepository.isReady) {
            try {
                if (checkInChecksFeature.currentFeatureState()) {
                    // runBlocking holds the calling thread until the suspending loadConfig
                    // finishes.
                    runBlocking {
                        afwAttestationRepository.loadConfig()
                    }
                    LOGGER.info("SafetyNet check on check-in is done.")
                } else {
                    LOGGER.info("SafetyNet check on check-in is disabled.")
                }
            } catch (e: FeatureControlException) {
                LOGGER.error("Error during feature enabling.", e)
            }
        }
    }

    fun scheduleDailyChecks() {
        // Nothing is scheduled while the controller already reports ready.
        if (!afwAttestationRepository.isReady) {
            // Any job already under the work name is cancelled before the new one is enqueued.
            cancelDailyChecks()
            // Builds a job that repeats every 24 hours within a 22-hour flex window. The first run
            // waits 1 hour, and each run needs a connected network.
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                SafetyNetCheckDailyWorker::class.java,
                REPEAT_INTERVAL_HOURS,
                TimeUnit.HOURS,
                FLEX_INTERVAL_HOURS,
                TimeUnit.HOURS
            )
                .setInitialDelay(BACKOFF_DELAY_HOURS, TimeUnit.HOURS)
                .addTag(SafetyNetCheckDailyWorker.getWorkName())
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                ).build()

            // With REPLACE, a job already enqueued under the same unique name is swapped for this
            // request.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                SafetyNetCheckDailyWorker.getWorkName(),
                ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest
            )
            LOGGER.info("SafetyNet daily checks have been scheduled")
        }
    }

    fun cancelDailyChecks() {
        WorkManager.getInstance(context).cancelUniqueWork(SafetyNetCheckDailyWorker.getWorkName())
    }

    companion object {
        private const val BACKOFF_DELAY_HOURS = 1L
        /**
         * With a 24-hour interval and a 22-hour flex, each run may start from hour 2 to hour 24 of
         * its period.
         */
        private const val REPEAT_INTERVAL_HOURS = 24L
        private const val FLEX_INTERVAL_HOURS = 22L
        private val LOGGER: Logger = LoggerFactory.getLogger(AfwAttestationChecksEventsProcessor::class.java)
    }
}
