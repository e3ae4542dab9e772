/*
 * Drives one enrollment attempt that first asks a redirection lookup whether RESTful enrollment
 * applies, and otherwise hands the work to the wrapped EnrollmentTask. send records the callback
 * and arms a three-minute timer. It then parses and possibly saves the configuration and stops
 * early when the network is missing or not allowed. After that it blocks on the lookup and routes
 * its result through handleEnrollmentStatus. The callback and the timer are shared by send, the
 * timer thread and receive, so send must run first for timeouts and agent messages to reach a
 * callback; every failure path goes through reportError, which cancels the timer before notifying.
 */
package app.enrollment5

import app.events2.ActionListener
import app.events2.TransientStore
import app.events2.EnrollmentEnvironment
import app.events2.FailureType
import app.accounts.ConnectionSettings2
import app.agent.EnrollmentManager
import app.netinfo.ConnectivityState
import app.netinfo.NetworkBlacklist
import audit.AuditEvent
import audit.AuditEventType
import audit.AuditOutcome
import audit.AuditSink
import app.messagebus.Message2
import app.messagebus.MessageDeliveryException
import eventlog.EventLogger
import enrollment.redirect.PasswordPolicyBinding
import enrollment.redirect.PasswordValidatorBinding
import enrollment.screen.EnrollmentResultProvider
import enrollment11.EnrollmentResult
import strings.StringKey
import strings.StringRetriever
import kotlinx.coroutines.runBlocking
import net.quaritor.mobicontrol.preconditions.Preconditions
import org.slf4j.LoggerFactory
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.Timer
import java.util.TimerTask

/**
 * Checks the RESTful enrollment redirection and falls back to the configured enrollment task
 * when the enrollment service is not found.
 */
class TallaZoTask(
        private val commEnrollmentConfigurationTask: EnrollmentTask,
        eventJournal: EventLogger,
        private val agentManager: EnrollmentManager,
        private val networkInfo: ConnectivityState,
        private val networkFilterManager: NetworkBlacklist,
        private val socketConnectionSettings: ConnectionSettings2,
        @PasswordPolicyBinding private val newEnrollmentRedirectionManager: EnrollmentResultProvider,
        @PasswordValidatorBinding private val deviceClassRedirectionManager: EnrollmentResultProvider,
        private val stringRetriever: StringRetriever,
        private val auditLogger: AuditSink) : BaseTask(eventJournal) {

    /**
     * Set by send and read by the timeout task, by checkConnectivity and by receive.
     */
    private var pendingCallback: ActionListener? = null
    private var timer: Timer? = null

    private fun interface Step{
        fun execute()
    }

    /**
     * Cancelling first means each send keeps at most one pending timeout; when it fires after
     * TIMEOUT_MILLIS it reports ENROLLMENT_FAILED from the timer's own thread.
     */
    private fun scheduleTimeout() {
        cancelTimer()
        // fail the enrollment if it has not completed within the timeout interval
        timer = Timer().apply {
            schedule(object : TimerTask(){
                override fun run() {
                    Preconditions.actIfNotNull(pendingCallback){
                        reportError(stringRetriever.getSystemString(StringKey.ENROLLMENT_FAILED),it)
                    }
                }
            },TIMEOUT_MILLIS.toLong())
        }
    }

    /**
     * Nulling the field makes repeated calls no-ops, which matters because the success, error and
     * drain paths all call this, some of them twice in a row.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer?.purge()
        timer=null
    }

    /**
     * Returns true when send must stop, because there is no network or the network is not allowed,
     * and in that case it has already reported the error. A blocked network yields
     * BLACKLISTED_CONNECTION even when it is also unavailable; only a missing but allowed network
     * yields ENROLLMENT_FAILED.
     */
    private fun checkConnectivity(): Boolean {
        val isNetworkAvailable = networkInfo.isNetworkAvailable()
        val isBlacklisted = !networkFilterManager.isNetworkAllowed
        if (!isNetworkAvailable || isBlacklisted) {
            cancelTimer()
            Preconditions.actIfNotNull(pendingCallback){
                when {
                    isBlacklisted -> reportError(stringRetriever.getSystemString(StringKey.BLACKLISTED_CONNECTION),it)
                    else -> reportError(stringRetriever.getSystemString(StringKey.ENROLLMENT_FAILED),it)
                }
            }
            return true
        }
        return false
    }

    /**
     * Each failure is reported three ways: a TEMPORARY error to the callback, a failure entry
     * through BaseTask, and a FAILURE audit record stamped with the current time.
     */
    private fun reportError(message : String,callback : ActionListener) {
        cancelTimer()
        callback.onError(FailureType.TEMPORARY, message)
        reportFailure(message)
        auditLogger.record(AuditEvent(Date(), AuditEventType.ENROLLMENT, AuditOutcome.FAILURE, ""))
    }

    /**
     * Check error result from redirection
     */
    private fun handleEnrollmentStatus (step : Step, result: EnrollmentResult, callback: ActionListener) {
        // Only ENROLLMENT_SERVICE_NOT_FOUND falls back to the wrapped task through step; the timer
        // is cancelled first, so the fallback runs without this task's timeout.
        when (result) {
            EnrollmentResult.ENROLLMENT_SERVICE_NOT_FOUND -> {
                cancelTimer()
                step.execute()
            }
            // Success here means redirection to the RESTful screen and is passed straight to the
            // callback.
            EnrollmentResult.SUCCESS -> {
                LOGGER.debug("Redirect to the RESTful enrollment screen")
                cancelTimer()
                callback.onSuccess()
            }
            EnrollmentResult.SSL_CONNECTION_ERROR -> {
                reportError(stringRetriever.getSystemString(StringKey.ENROLLMENT_FAILED_SERVER_CERTIFICATE),callback)
            }
            EnrollmentResult.ENROLLMENT_RULE_INVALID -> {
                reportError(stringRetriever.getSystemString(StringKey.ENROLLMENT_FAILED_RULE_NOT_FOR_DEVICE),callback)
            }
            EnrollmentResult.ERROR -> {
                reportError(stringRetriever.getSystemString(StringKey.ENROLLMENT_FAILED),callback)
            }
        }
    }
    /**
     * Parse of parameters passed to the task.
     */
    override fun send(values: Queue<String>, context: TransientStore, callback: ActionListener,
                      environment: EnrollmentEnvironment ) {

        // The callback is stored and the timeout armed before any other work, so a slow parse or
        // lookup is still bounded by the timer.
        pendingCallback=callback
        scheduleTimeout()
        socketConnectionSettings.isReconnectDisabled = true
        // params is a private copy of the caller's queue, and each consumer below gets its own new
        // LinkedList from it, so the later fallback still sees every entry even if parsing removes
        // some.
        val params = LinkedList(values) // copy
        val enrollmentConfig = commEnrollmentConfigurationTask.parseEnrollmentConfig(LinkedList(params))
        LOGGER.debug("Enrollment configuration {}", enrollmentConfig)
        // Without a server address nothing is saved, leaving the previously stored configuration
        // in place.
        if (enrollmentConfig.hasServerAddress()) {
            commEnrollmentConfigurationTask.saveEnrollmentConfig(enrollmentConfig)
        }

        // checkConnectivity has already cancelled the timer and notified the callback, so only
        // logging remains here.
        if (checkConnectivity()){
            LOGGER.error("Is not connected to the network!")
            return
        }

        // An already configured agent is looked up by its device class; otherwise the enrollment
        // id from the parsed configuration is used.
        val isConfigurationExist = agentManager.isConfigured

        val step = Step{
            commEnrollmentConfigurationTask.send(LinkedList(params), context, callback, environment)
        }
        // The try also covers handleEnrollmentStatus, so an exception from the fallback send or
        // from the callback is reported as ENROLLMENT_FAILED as well.
        try {
            // runBlocking holds the calling thread until the lookup returns its result.
            val statusCode = runBlocking{
                if (isConfigurationExist) {
                    LOGGER.debug("Start with stored connection configuration")
                    deviceClassRedirectionManager.resolveResult(agentManager.deviceClass)
                } else {
                    newEnrollmentRedirectionManager.resolveResult(enrollmentConfig.enrollmentId)
                }
            }
            handleEnrollmentStatus(step, statusCode, callback)
        } catch (e: Throwable) {
            LOGGER.error("Error occurred while processing New enrollment: {}", e.message)
            reportError(stringRetriever.getSystemString(StringKey.ENROLLMENT_FAILED),callback)
        }
    }

    /**
     * Cancelling first keeps the timeout from firing after the task has been drained.
     */
    override fun drain(values: Queue<String>, context: TransientStore) {
        cancelTimer()
        commEnrollmentConfigurationTask.drain(values, context)
    }

    /**
     * Parse of intents which was received from agent. These intents result from enrollment process.
     */
    @Throws(MessageDeliveryException::class)
    override fun receive(message: Message2) {
        LOGGER.debug("Message is:{}", message)
        // Branch order matters: a successful AGENT_CERTIFICATE message is taken by the first
        // branch, so the certificate-failure branch only sees messages that did not match it. A
        // network change and a successful certificate both just recheck connectivity, and when it
        // is lost they add a warning and report DEVICE_CONNECTION_KICKOFF_ERROR.
        when {
            message.isMessage("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED") ||
                    (message.isMessage("net.quaritor.mobicontrol.AGENT_CERTIFICATE") && message.isFlagSet("success"))-> {
                if (!networkInfo.isNetworkAvailable() || !networkFilterManager.isNetworkAllowed) {
                    cancelTimer()
                    reportWarning(stringRetriever.getSystemString(StringKey.CONNECTION_ERROR))
                    Preconditions.actIfNotNull(pendingCallback){
                        reportError(stringRetriever.getSystemString(StringKey.DEVICE_CONNECTION_KICKOFF_ERROR),it)
                    }
                }
            }
            // A rejected certificate fails the attempt with FAILURE_CERTIFICATE_REJECT; the timer
            // is cancelled inside reportError.
            message.hasParam("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed") -> {
                Preconditions.actIfNotNull(pendingCallback){
                    reportError(stringRetriever.getSystemString(StringKey.FAILURE_CERTIFICATE_REJECT),it)
                }
            }
            // Besides handleEnrollmentStatus, this is the only path that calls onSuccess.
            message.isMessage("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK") -> {
                cancelTimer()
                reportSuccess(stringRetriever.getSystemString(StringKey.ENROLLMENT_IS_DONE))
                Preconditions.actIfNotNull(pendingCallback){
                    it.onSuccess()
                }
            }
        }
    }

    companion object {
        /**
         * 3 * 60 * 1000 = 180000 ms, i.e. three minutes. 
         */
        private const val MAX_ATTEMPTS : Int = 3
        private val LOGGER = LoggerFactory.getLogger(TallaZoTask::class.java)
        private const val TIMEOUT_SECONDS=60
        private const val ONE_SECOND_MILLIS=1000
        /**
         * Works out to 3 × 60 × 1000 = 180000 ms, so TIMEOUT_SECONDS alone is not the timeout
         * length.
         */
        private const val TIMEOUT_MILLIS=3 * TIMEOUT_SECONDS * ONE_SECOND_MILLIS
    }
}
