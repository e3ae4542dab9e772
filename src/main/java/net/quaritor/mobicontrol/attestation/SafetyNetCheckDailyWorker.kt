/*
 * A WorkManager coroutine worker that injects an EnrollmentController into itself when it is
 * built. Each run calls loadConfig and then reports success. Its work name is shared with the
 * scheduler, so the periodic job can be enqueued and cancelled by that name.
 */
package net.quaritor.mobicontrol.attestation

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.google.inject.Inject
import app.enrollment.EnrollmentController
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SafetyNetCheckDailyWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    @Inject
    lateinit var attestationRepository: EnrollmentController

    init {
        // Injection runs in init because the lateinit field must be set before doWork reads it.
        InjectorAccess.getInjector().injectMembers(this)
    }

    override suspend fun doWork(): Result {
        // If loadConfig throws, the log line and the success result are skipped.
        attestationRepository.loadConfig()
        LOGGER.info("SafetyNet check is successfully done at {}", System.currentTimeMillis())
        return Result.success()
    }

    companion object {
        /**
         * Example: the tag becomes daily_job_SafetyNetCheckDailyWorker.
         */
        private val DAILY_JOB_TAG = "daily_job_${SafetyNetCheckDailyWorker::class.java.simpleName}"

        fun getWorkName(): String {
            return DAILY_JOB_TAG
        }

        private val LOGGER: Logger = LoggerFactory.getLogger(SafetyNetCheckDailyWorker::class.java)
    }
}
